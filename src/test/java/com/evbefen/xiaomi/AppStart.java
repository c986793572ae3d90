package com.evbefen.xiaomi;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evbefen.server.Backend;

/**
 * The start: runs the app as Android would (Robolectric reads the manifest, creates XMApplication
 * and launches the launcher activity) against the backend replacement, follows the screens that
 * the app opens by itself, prints each and saves a screenshot under target/screens/.
 * Run it with: mvn test -Dtest=AppStart (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("xiaomi.server", backend.origin());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int n = 1; intent != null && n <= 8; n++) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            Activity activity = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent)
                    .setup().get();
            run(3000);
            String name = n + "-" + cls.getSimpleName();
            System.out.println("screen " + n + ": " + cls.getName());
            save(activity, new File(dir, name + ".png"));
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Runs the main looper for about this long, letting replies from the backend arrive. */
    static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
