/*
 * A smoke test that launches MainActivity through create, start and resume and renders its decor
 * view into a bitmap saved as a PNG. Native graphics mode makes the drawing produce real pixels,
 * and the target directory must already exist for the file to be written.
 */
package appzone.moviedownloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import appzone.moviedownloader.viewer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): launches MainActivity as the launcher does and writes a picture of
 * its window to target/main-activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View window = activity.getWindow().getDecorView();
        // The size comes from the layout pass that setupActivity runs; a width or height of zero
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity started; its window is in target/main-activity.png");
    }
}
