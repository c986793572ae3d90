package com.evbefen.xiaomi;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * The start: runs the app as Android would (Robolectric reads the manifest, creates XMApplication
 * and launches the launcher activity) against the backend replacement, as a new user: it follows
 * the screens that the app opens, pages through the welcome pages and taps the last one, prints
 * each screen and saves a screenshot of it under target/screens/.
 * Run it with: mvn test -Dtest=AppStart (README).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("backend: " + backend.origin());
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // Follows at most six screens, and stops early when no new screen is started within the
        // five seconds that nextScreen waits.
        for (int n = 1; intent != null && n <= 6; n++) {
            Activity activity = open(intent);
            run(1500);
            String name = n + "-" + activity.getClass().getSimpleName();
            System.out.println("screen " + n + ": " + activity.getClass().getName());
            save(activity, new File(dir, name + ".png"));
            if (activity instanceof WelcomeActivity) {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.welcome_viewpager);
                // Page 0 was already saved as the screen's own shot, so paging starts at 1. File
                // names count pages from 1, so index 1 is saved as "-page2".
                for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page, false);
                    run(200);
                    save(activity, new File(dir, name + "-page" + (page + 1) + ".png"));
                }
                for (Fragment f : ((WelcomeActivity.MyFragmentAdapter) pager.getAdapter()).fms) {
                    // Taps the first child of every page flagged the_last, not only the page on
                    // show.
                    if (((WelcomeFragment) f).the_last) {
                        System.out.println("tap the last welcome page");
                        ((ViewGroup) f.getView()).getChildAt(0).performClick();
                    }
                }
            }
            intent = nextScreen();
        }
    }

    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view that is not laid out yet can be 0 wide or high, and createBitmap refuses a
        // zero size, so 1 keeps the shot from failing.
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
