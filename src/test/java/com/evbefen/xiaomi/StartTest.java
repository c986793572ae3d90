/*
 * Robolectric tests of what happens after the app starts from its launcher entry. The launcher
 * intent opens SplashActivity, and the tests then check which activity it starts next. The next
 * screen depends on the "welcome" preference, on the user_status that the backend holds for a
 * signed-in phone, and on whether a network is active. The three static helpers here build the
 * launcher intent, reduce intents to class names and mark the welcome pages as seen. All other
 * steps come from AppTestBase.
 */
package com.evbefen.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evbefen.xiaomi.login.ReauthActivity;
import com.evbefen.xiaomi.login.ReviewingActivity;
import com.evbefen.xiaomi.login.VerifyMobileActivity;

/** The app starts from its launcher against the backend replacement. */
public class StartTest extends AppTestBase {

    /**
     * Resolves the launcher activity through the package manager, as a home screen would, so the
     * first test checks the manifest's launcher entry instead of naming SplashActivity directly.
     */
    static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Reduces an intent to its target class name so assertions compare strings; a null intent,
     * meaning nothing was started, gives null, which the offline test expects.
     */
    static String name(Intent i) {
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Stores "flag" = false, which the later-run tests use to make the splash go straight home.
     * commit() writes at once, so the value is saved before the launcher is opened.
     */
    static void welcomeSeen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("welcome", Context.MODE_PRIVATE).edit()
                .putBoolean("flag", false).commit();
    }

    @Test
    public void firstRunShowsSplashThenTheWelcomePagesThenHome() throws Exception {
        assertEquals(SplashActivity.class.getName(), name(launcher()));
        open(launcher());
        Intent next = nextScreen();
        assertEquals(WelcomeActivity.class.getName(), name(next));
        Activity welcome = open(next);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
        // The pager holds five pages, so the loop below visits pages 1 to 4 after the first.
        assertEquals(5, pager.getAdapter().getCount());
        // Page by page, as a user swipes.
        for (int page = 1; page < 5; page++) {
            // Passing false jumps to the page without a scroll animation.
            pager.setCurrentItem(page, false);
            run(100);
        }
        // Only the last page leads on.
        for (android.support.v4.app.Fragment f : ((WelcomeActivity.MyFragmentAdapter) pager.getAdapter()).fms) {
            // Only the page whose the_last is set is clicked, and only that click is expected to
            // start HomeActivity.
            if (((WelcomeFragment) f).the_last) {
                // The support library wraps the page's own view.
                ((android.view.ViewGroup) f.getView()).getChildAt(0).performClick();
            }
        }
        assertEquals(HomeActivity.class.getName(), name(nextScreen()));
    }

    @Test
    public void laterRunGoesFromSplashStraightHome() throws Exception {
        welcomeSeen();
        open(launcher());
        assertEquals(HomeActivity.class.getName(), name(nextScreen()));
    }

    @Test
    public void savedSessionFetchesTheProfileAndGoesOnByUserStatus() throws Exception {
        welcomeSeen();
        long phone = 13900000001L;
        signIn(phone, 1, 3);
        Class<?>[] byStatus = { HomeActivity.class, ReviewingActivity.class, ReauthActivity.class,
                HomeActivity.class, VerifyMobileActivity.class };
        // The arrays pair up by index. Statuses 0 and 3 both lead home, 1 leads to
        // ReviewingActivity, 2 to ReauthActivity and 9 to VerifyMobileActivity.
        int[] statuses = { 0, 1, 2, 3, 9 };
        for (int i = 0; i < statuses.length; i++) {
            backend.users.get(phone).put("user_status", statuses[i]);
            // A new start: what the last one left is forgotten but for what the app saved.
            forgetLastTest();
            // Each getNextStartedActivity call pops one recorded start. Draining them all means
            // nextScreen sees only what this launch starts, not an intent left over from the
            // previous round.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            }
            open(launcher());
            assertEquals(byStatus[i].getName(), name(nextScreen()));
            // The profile that the app fetched must carry the status just written to the backend
            // for this phone.
            assertEquals(statuses[i], CoreData.sharedInstance().getProfileData().getUser_status());
        }
    }

    @Test
    public void withoutNetworkSplashShowsItsNetworkErrorView() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to anything that asks
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = open(launcher());
        run(1500);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.net_setting_error).getVisibility());
        // Offline, the splash starts no activity; it stays on screen with its error view and its
        // net_setting view.
        assertNull(nextScreen());
        assertNotNull(splash.findViewById(R.id.net_setting));
    }
}
