package info.sylalio.tigermask;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric tests of Util's bitmap loaders and number/date formatting. The bitmap test sets up
 * MainActivity first because the loaders scale through WindowData, which only onCreate prepares.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Test
	public void bitmapFromAssetOrFileScaled() throws Exception {
		Context c = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 64x32 の画像が WindowData.matrix (幅320 / 640 = 0.5倍) で縮む
		assertEquals(0.5f, WindowData.scale, 0f);
		Bitmap asset = Util.loadBitmapFromAsset(c, "img/a.png");
		assertEquals(32, asset.getWidth());
		assertEquals(16, asset.getHeight());

		// A download is simulated by copying the asset into app storage as dl__b.png, so loading
		// dl/b.png shows that a slash maps to a double underscore.
		try (InputStream in = c.getAssets().open("img/a.png"); OutputStream out = c.openFileOutput("dl__b.png", 0)) {
			in.transferTo(out);
		}
		Bitmap file = Util.loadBitmapFromFile(c, "dl/b.png");
		assertEquals(32, file.getWidth());
		assertEquals(16, file.getHeight());
		// A missing file gives null rather than throwing.
		assertNull(Util.loadBitmapFromFile(c, "dl/none.png"));
	}

	@Test
	public void formatsNumbersAndDates() {
		// Pads with zeros to the given width but never truncates: 1234 keeps four digits.
		assertEquals("007", Util.numToString(7, 3));
		assertEquals("1234", Util.numToString(1234, 3));
		// The month is zero-padded to two digits.
		assertEquals("202603", Util.dateToString(2026, 3));
		assertEquals("202612", Util.dateToString(2026, 12));
	}
}
