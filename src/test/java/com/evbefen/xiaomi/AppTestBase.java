package com.evbefen.xiaomi;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evbefen.server.Backend;
import com.evbefen.xiaomi.login.VerifyMobileActivity;

/**
 * Runs the app under Robolectric against the backend replacement, started in-process on a free
 * port, with the app pointed at it through the "xiaomi.server" setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("xiaomi.server", backend.origin());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Robolectric keeps the app's classes between tests: forget what the last test left. */
    @Before
    public void forgetLastTest() throws Exception {
        Constructor<CoreData> c = CoreData.class.getDeclaredConstructor();
        c.setAccessible(true);
        CoreData fresh = c.newInstance();
        for (Field f : CoreData.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(CoreData.sharedInstance(), f.get(fresh));
            }
        }
        String[][] statics = { { "com.evbefen.xiaomi.HomeActivity", "homeActivity" },
                { "com.evbefen.xiaomi.service.CoreService", "instance" },
                { "com.evbefen.xiaomi.region.RegionDb", "s_singleton" },
                { "com.evbefen.http.HttpClient", "token" },
                { "com.evbefen.xiaomi.base.ActivityBase", "exitApp" },
                { "com.evbefen.xiaomi.util.DealPushMessageUtil", "mKeyguardLock" },
                // The screens of the last test would still hear the app's local broadcasts.
                { "android.support.v4.content.LocalBroadcastManager", "mInstance" } };
        for (String[] s : statics) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
        // Requests that the last test left in flight are dropped with their client.
        Field client = Class.forName("com.evbefen.http.HttpClient").getDeclaredField("client");
        client.setAccessible(true);
        Field pool = com.loopj.android.http.AsyncHttpClient.class.getDeclaredField("threadPool");
        pool.setAccessible(true);
        ((java.util.concurrent.ExecutorService) pool.get(client.get(null))).shutdownNow();
        client.set(null, new com.loopj.android.http.AsyncHttpClient());
        // The screens that keep a handle on their open instance.
        String[] screens = { "calltruck.RadarActivity", "calltruck.WaitBidActivity", "calltruck.WaitDriverActivity",
                "myorder.WaitDriverBidActivity", "myorder.BidRecordActivity", "login.AuthGetPhotoActivity",
                "login.ReauthActivity", "cargoes.WaitCargoBidActivity", "cargoes.BidCargoSuccessActivity",
                "cargoes.WaitZhuanXianActivity", "bid.BidDetailActivity" };
        for (String name : screens) {
            for (Field f : Class.forName("com.evbefen.xiaomi." + name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && android.app.Activity.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper for about this long, letting replies from the backend arrive. */
    protected static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the next screen is started, or 5 s; gives its intent. */
    protected static Intent nextScreen() throws InterruptedException {
        for (int t = 0; t < 250; t++) {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null) {
                return i;
            }
            run(20);
        }
        return null;
    }

    /** Opens a screen as Android would, from its intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        run(100);
        return a;
    }

    protected static <T extends Activity> T open(Class<T> cls) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) throws InterruptedException {
        View v = a.findViewById(id);
        v.performClick();
        run(100);
    }

    /**
     * Signs in through the app's SMS login as a user whom the backend holds with this type and
     * status; gives the intent of the screen that the login opens.
     */
    protected static Intent signIn(long phone, int userType, int userStatus) throws Exception {
        JSONObject u = backend.users.get(phone);
        if (u == null) {
            u = backend.newUser(phone);
        }
        u.put("user_type", userType);
        u.put("user_status", userStatus);
        u.put("user_name", "用户" + phone % 10000);
        Activity a = open(VerifyMobileActivity.class);
        type(a, R.id.edit_mobile, String.valueOf(phone));
        click(a, R.id.btn_get_code);
        for (int t = 0; t < 100 && backend.smsCode(phone) == null; t++) {
            run(20);
        }
        run(100);
        type(a, R.id.edit_verify_code, backend.smsCode(phone));
        click(a, R.id.btn_submit);
        return nextScreen();
    }
}
