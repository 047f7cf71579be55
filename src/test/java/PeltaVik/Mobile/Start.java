/*
 * Starts MainActivity from a launcher intent in native graphics mode and lets three seconds of
 * looper time pass. It then draws the window's decor view into an ARGB bitmap and writes it as a
 * PNG under target.
 */
package PeltaVik.Mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (README): MainActivity as the launcher starts it, the 3-second splash, then
 * what the screen shows written to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Advances the clock past the three-second splash, so the screen that follows is the one
		// drawn.
		idleFor(3);
		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. NATIVE graphics mode is what makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + file.getAbsolutePath());
	}
}
