package com.free.android.vpnova;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.free.android.vpnova.ui.main.LoadingActivity;
import com.free.vpn.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as Android does, against the servers' stand-in: the manifest's application, then
 * the launcher activity, letting time pass; prints each screen shown and saves a screenshot of it in
 * target/. Not a test (the test run doesn't pick it up); run it with
 * {@code mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @BeforeClass
    public static void servers() {
        // Calls StandInServer.start directly, unlike the tests, so it can print what that call
        // returns.
        System.out.println("servers' stand-in at " + AppTestSupport.class.getSimpleName() + ": "
                + StandInServer.start());
    }

    @Test
    public void start() throws Exception {
        AppTestSupport.quietCrashReports();
        Activity splash = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        show(splash, "screenshot-splash.png");

        Intent next = null;
        // At most 200 polls of 100 ms of looper time: 20 s for the splash to open something.
        for (int i = 0; i < 200 && next == null; i++) {
            AppTestSupport.passTime(100);
            next = AppTestSupport.nextStartedActivity();
        }
        if (next == null) {
            System.out.println("the splash opened no screen");
            return;
        }
        Activity main = AppTestSupport.open(next);
        // Gives the main screen three seconds of looper time for its delayed work before the
        // capture.
        AppTestSupport.passTime(3000);
        show(main, "screenshot-main.png");
    }

    private static void show(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out explicitly at 1080×1920, so the capture has a
        // known size whatever display is configured.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path: target/ under the working directory, which must already exist or
        // opening the stream fails.
        File out = new File("target", file);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen shown: " + activity.getClass().getName() + " (screenshot " + out + ")");
    }
}
