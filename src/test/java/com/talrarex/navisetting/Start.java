/*
 * Runnable entry point that starts the program through AppHarness and dumps each window that is
 * attached and visible. For each such window it prints the position, gravity, size and texts, then
 * draws it into a bitmap and writes a numbered PNG. Native graphics mode is needed so that draw()
 * paints real pixels.
 */
package com.talrarex.navisetting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start here (README): Robolectric is the host. Runs MainActivity on a 1920x1080
 * screen, then prints each window on screen and saves a PNG of each under target/screens/.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHarness.start();
        File dir = new File("target/screens");
        dir.mkdirs();
        int n = 0;
        for (View window : AppHarness.windows()) {
            if (!window.isAttachedToWindow() || window.getVisibility() != View.VISIBLE) continue;
            // The cast holds for views added through WindowManager.addView, whose params are
            // WindowManager.LayoutParams.
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            // Numbered from 01 in window order, as in 01-NavigationBarView, so the files sort in
            // the order the windows were added.
            String name = String.format("%02d-%s", ++n, window.getClass().getSimpleName());
            System.out.printf("%s at x=%d y=%d gravity=0x%x size=%dx%d texts=%s%n", name, lp.x, lp.y,
                    lp.gravity, window.getWidth(), window.getHeight(), AppHarness.texts(window));
            // A window that has not been laid out is measured at the size it asks for, so its
            // picture is not empty. The size printed above is the one from before this step.
            if (window.getWidth() == 0 || window.getHeight() == 0) {
                window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            }
            // At least 1 by 1, because createBitmap rejects zero sizes.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File(dir, name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved " + png);
        }
    }
}
