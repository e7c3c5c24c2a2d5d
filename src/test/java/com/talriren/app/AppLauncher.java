package com.talriren.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would (README: "Start the app"); not a test, it asserts nothing. It
 * starts the backend stand-in, launches the activity the manifest names MAIN/LAUNCHER, lets time
 * pass, follows each activity that starts next (taking the onboarding's Get Started) and writes a
 * PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        TestBackend.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int n = 1; intent != null && intent.getComponent() != null && n <= 10; n++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            TestBackend.waitFor(() -> true);
            String name = n + "-" + type.getSimpleName() + ".png";
            shot(activity, new File(dir, name));
            System.out.println("screen: target/screens/" + name);
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                View button = pressGetStarted(activity.getWindow().getDecorView());
                if (button != null) {
                    intent = shadowOf(activity).getNextStartedActivity();
                }
            }
        }
    }

    /** Pages the onboarding to its end and presses its Get Started button, as a person would. */
    private static View pressGetStarted(View root) {
        ViewPager pager = Views.find(root, ViewPager.class, found -> found.getAdapter() != null);
        if (pager != null) {
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        }
        TextView button = Views.find(root, TextView.class, found -> "Get Started".contentEquals(found.getText())
                && found.getVisibility() == View.VISIBLE);
        if (button != null) {
            button.performClick();
        }
        return button;
    }

    private static void shot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
