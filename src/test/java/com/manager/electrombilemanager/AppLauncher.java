/*
 * Runs the app's start-up path once under Robolectric and reports where it lands. After 3 s of the
 * splash's virtual time, it builds whichever activity the splash asked for by class name and lets
 * two seconds pass while idling the looper. It then prints the visible texts and writes the drawn
 * window to a PNG.
 */
package com.manager.electrombilemanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): boots the app from its manifest against the stand-in server, launches
 * SplashActivity, follows it to the screen it routes to, prints that screen's texts and saves a
 * screenshot to target/screen.png. Not a test: surefire's default run skips this name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends BikeTestBase {

    @Test
    public void launch() throws Exception {
        start(SplashActivity.class);
        passTime(3000);
        Intent next = nextStarted();
        // The class comes from the started intent, so the launcher follows whatever screen the
        // splash routes to.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        long end = System.currentTimeMillis() + 2000;
        // Two seconds of wall time, well under waitFor's ten-second limit, during which the looper
        // keeps running so server replies can fill the screen.
        waitFor(() -> System.currentTimeMillis() > end);
        View decor = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static void print(View view) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty text falls back to the hint in brackets; a view with neither prints
            // "[null]", which is dropped.
            String text = tv.getText().length() > 0 ? tv.getText().toString() : "[" + tv.getHint() + "]";
            if (!"[null]".equals(text)) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
