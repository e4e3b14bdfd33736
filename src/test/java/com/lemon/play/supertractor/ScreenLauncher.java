/*
 * Renders MainUI's decor view once under Robolectric and writes it as a PNG to target/screen.png,
 * asserting nothing. Drawing waits a second of main-looper time so that layout and posted work
 * have run.
 */
package com.lemon.play.supertractor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: opens MainUI on a landscape phone screen (800x480, robolectric.properties)
 * under Robolectric and saves what the screen shows to target/screen.png.
 * Run by name: mvn test -Dtest=ScreenLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLauncher {
	@Test
	public void start() throws Exception {
		View screen = new Table().ui.getWindow().getDecorView();
		Table.idle(1000);
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// For PNG, Android's compress ignores the quality argument, since the format is lossless.
		try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
