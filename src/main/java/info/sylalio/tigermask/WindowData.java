/*
 * Reads the display size once in init and derives a uniform scale and Matrix relative to a
 * 640-pixel-wide layout, plus the AssetManager used by Util's loaders.
 */
package info.sylalio.tigermask;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 各画面サイズやマトリックスを作成
 *
 */
public class WindowData {
	private static final float baseSize = 640f;

	public static int height;
	public static int width;
	public static float scale;
	public static Matrix matrix;
	public static AssetManager amanager;

	public static void init(Context context, WindowManager wm) {
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		width = dm.widthPixels;
		// A 1080-pixel-wide screen gives 1080 / 640 = 1.6875.
		scale = dm.widthPixels / baseSize;
		matrix = new Matrix();
		matrix.postScale(scale, scale);
		amanager = context.getAssets();
	}
}
