/*
 * A Robolectric test that starts the stub cloud, resolves the app's launch intent and then follows
 * one activity start after another. For each intent it builds and sets up the activity, runs its
 * pending main-looper work, snapshots the decor view at 1080x1920 into a PNG named after the step
 * number and the class, and lets 3 seconds of looper time pass so that delayed work can start the
 * next screen. The loop ends when an activity has started nothing.
 */
package com.bradavan.shengmasi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubcloud.Cloud;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn test -Pstart): Robolectric hosts the app, the stub cloud is up, the manifest's launcher
 * activity opens, and each screen it reaches is written as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Cloud.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Null when the package has no launcher activity, in which case the loop does not run.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        File dir = new File(System.getProperty("user.dir"), "target/screens");
        dir.mkdirs();
        for (int n = 1; intent != null; n++) {
            // asSubclass throws ClassCastException if the component is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs the posted work first, so the snapshot shows the screen after its first layout
            // and data callbacks.
            shadowOf(activity.getMainLooper()).idle();
            File png = new File(dir, n + "-" + cls.getSimpleName() + ".png");
            snap(activity.getWindow().getDecorView(), png);
            System.out.println("screen: " + png);
            // Moves the clock forward, so any start the screen posts with a delay has happened
            // before the next check.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // Consumes the queued start; null ends the walk.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void snap(View view, File file) throws Exception {
        // Measuring and laying out explicitly fixes the bitmap at 1080x1920, whatever display the
        // runner emulates.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
