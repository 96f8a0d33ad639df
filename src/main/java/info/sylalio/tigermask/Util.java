/*
 * Static helpers shared across the app: zero-padded number and year-month strings, recursive
 * teardown of a view tree, and bitmap loading. Both bitmap loaders first decode an asset through
 * WindowData.amanager, fall back to an app-private file, then scale the result by
 * WindowData.matrix, so WindowData.init must run before either is called. Decode state lives in
 * static fields reused by every call.
 */
package info.sylalio.tigermask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

/**
 * デバイスに依存しない共通関数郡
 *
 */
public class Util {
	/**
	 * Streams and the intermediate bitmap are kept between calls; each loader resets them to null
	 * when done, and readBuffer is reused as the 1024-byte copy chunk.
	 */
	private static FileInputStream fileIn = null;
	private static Bitmap decodedBitmap = null;
	private static BufferedInputStream fileBuffer = null;
	private static BufferedInputStream assetBuffer = null;
	private static BitmapFactory.Options decodeOptions = null;
	private static ByteArrayOutputStream byteOut = null;
	private static byte[] readBuffer = new byte[1024];

	/**
	 * Prepends zeros until the string reaches digit characters: (7, 3) gives "007", while (1234,
	 * 2) stays "1234" because nothing is ever cut.
	 */
	public static String numToString(int num, int digit)
	{
		String str = Integer.toString(num);
		while(str.length() < digit)
		{
			str = "0" + str;
		}
		return str;
	}

	/**
	 * Pads only the month: year 12 with month 3 gives "1203", and with month 11 gives "1211".
	 */
	public static String dateToString(int year, int month)
	{
	    return month < 10 ? Integer.toString(year) + "0" + Integer.toString(month) : Integer.toString(year) + Integer.toString(month);
	}

	// ViewのUnbind
	public final static void cleanupView(View view) {
		// Each step is wrapped so that a failure in one does not stop the rest of the teardown.
		try {
			view.setBackgroundDrawable(null);
		} catch (Exception e) {}

		if (view instanceof ListView) {
			ListView lv = (ListView) view;
			lv.setAdapter(null);
		}

		if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			iv.setOnClickListener(null);
			iv.setImageDrawable(null);
			try {
				((ViewGroup) view.getParent()).removeView(view);
			} catch (Exception e) {}
		} else if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			// Always takes child 0 because each recursive call removes that child from this group,
			// which shrinks the count.
			while (vg.getChildCount() > 0) {
				cleanupView(vg.getChildAt(0));
			}
			try {
				((ViewGroup) view.getParent()).removeView(view);
			} catch (Exception e) {}
		} else {
			try {
				((ViewGroup) view.getParent()).removeView(view);
			} catch (Exception e) {}
		}
	}

	/**
	 * Returns a new scaled bitmap, or null when neither source decodes.
	 */
	public static Bitmap loadBitmapFromAsset(Context c, String url) {
		if (decodeOptions == null) {
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			decodeOptions.inPurgeable = true;
		}

		decodedBitmap = null;
		try {
			assetBuffer = new BufferedInputStream(WindowData.amanager.open(url),	8192);
			decodedBitmap = BitmapFactory.decodeStream(assetBuffer,	null, decodeOptions);

			assetBuffer.close();
			assetBuffer = null;
		} catch (Exception e) {}
		try {
			// The asset lookup failed or gave nothing. Slashes become "__" because openFileInput
			// accepts only plain names, so "img/a.png" is read as "img__a.png".
			if(decodedBitmap == null) {
				// safe URL
				fileIn = c.openFileInput(url.replace("/", "__"));

				fileBuffer = new BufferedInputStream(fileIn);
				byteOut = new ByteArrayOutputStream();

				int len;
				// Copies the whole file into memory in 1024-byte chunks until read returns -1,
				// then decodes the bytes with default options.
				while((len = fileBuffer.read(readBuffer)) >= 0)
					byteOut.write(readBuffer, 0, len);

				byte[] byteData = byteOut.toByteArray();
				decodedBitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);

				fileIn.close();
				fileBuffer.close();
				byteOut.close();
			}
		} catch (Exception e) {
		} finally {
			// Runs on every path; when openFileInput threw, fileIn is null and the close failure
			// is swallowed.
			try { fileIn.close(); } catch (Exception e) {}
			fileIn = null;
			fileBuffer = null;
			byteOut = null;
		}

		Bitmap o = null;
		// Scales both axes by WindowData.scale with filtering, so a scale of 1.5 turns a 100x100
		// image into 150x150.
		if (decodedBitmap == null) {
			return null;
		} else
			o = Bitmap.createBitmap(decodedBitmap, 0, 0,
					decodedBitmap.getWidth(), decodedBitmap.getHeight(),
					WindowData.matrix, true);

		decodedBitmap = null;
		return o;
	}

	/**
	 * Runs the same sequence as loadBitmapFromAsset: asset first, then the renamed private file,
	 * then scaling.
	 */
	public static Bitmap loadBitmapFromFile(Context c, String url) {
		if (decodeOptions == null) {
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			decodeOptions.inPurgeable = true;
		}
		decodedBitmap = null;
		try {
			assetBuffer = new BufferedInputStream(WindowData.amanager.open(url),	8192);
			decodedBitmap = BitmapFactory.decodeStream(assetBuffer,	null, decodeOptions);

			assetBuffer.close();
			assetBuffer = null;
		} catch (Exception e) {}
		try {
			if(decodedBitmap == null) {
				// safe URL
				fileIn = c.openFileInput(url.replace("/", "__"));

				fileBuffer = new BufferedInputStream(fileIn);
				byteOut = new ByteArrayOutputStream();

				int len;
				while((len = fileBuffer.read(readBuffer)) >= 0)
					byteOut.write(readBuffer, 0, len);

				byte[] byteData = byteOut.toByteArray();
				decodedBitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);

				fileIn.close();
				fileBuffer.close();
				byteOut.close();
			}
		} catch (Exception e) {
		} finally {
			try { fileIn.close(); } catch (Exception e) {}
			fileIn = null;
			fileBuffer = null;
			byteOut = null;
		}

		Bitmap o = null;
		if (decodedBitmap == null) {
			return null;
		} else
			o = Bitmap.createBitmap(decodedBitmap, 0, 0,
					decodedBitmap.getWidth(), decodedBitmap.getHeight(),
					WindowData.matrix, true);

		decodedBitmap = null;
		return o;
	}
}
