/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package info.sylalio.tigermask;

import android.util.Log;

/**
 * ログ出力
 *
 */
public class LogUtil {
	private static final String TAG = "tigermask";

	public static void callLog(String msg) {
		Log.d(TAG, msg);
	}
}
