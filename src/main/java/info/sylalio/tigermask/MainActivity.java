/*
 * Builds the launch screen, a progress bar above an sWebView, and loads the top_url page. onCreate
 * first prepares WindowData, the version suffixes and a per-install UUID, so they exist before the
 * web view is built and loads. Load callbacks drive the bar, and buy requests go to
 * InAppBilling.purchase.
 */
package info.sylalio.tigermask;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.UUID;

/**
 * 起動画面: sWebView でトップページを表示する
 *
 */
public class MainActivity extends Activity {
	// URLに付けるバージョン (onCreateでマニフェストのversionCodeから作る)
	public static String VER_CODE = "";
	/**
	 * Same value with & for URLs that already have a query. Both stay empty strings if the package
	 * lookup throws.
	 */
	public static String VER_CODE_AND = "";

	LinearLayout layout;
	ProgressBar progress;
	sWebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowData.init(this, getWindowManager());

		try {
			int code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			// For example, versionCode 1 gives ?ver=1 and &ver=1.
			VER_CODE = "?ver=" + code;
			VER_CODE_AND = "&ver=" + code;
		} catch (PackageManager.NameNotFoundException e) {}

		// インストールごとのUUID
		SharedPreferences pref = getSharedPreferences("UUID", MODE_PRIVATE);
		// Writes only when nothing is stored, so the random id is made once per install. commit()
		// writes synchronously.
		if(pref.getString("UUID", null) == null) {
			pref.edit().putString("UUID", UUID.randomUUID().toString()).commit();
		}

		progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		web = new sWebView(this, new sWebView.CallBackWeb() {
			@Override
			public void CallBackStartLoad() {
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void CallBackProgress(int newProgress) {
				progress.setProgress(newProgress);
			}

			@Override
			public void CallBackFinishLoad() {
				progress.setVisibility(View.GONE);
			}

			@Override
			public void CallBackBuy(String productId) {
				// The chosen string is formatted with the product id, e.g. coin100.
				int msg = InAppBilling.purchase(productId) ? R.string.bought : R.string.not_bought;
				Toast.makeText(MainActivity.this, getString(msg, productId), Toast.LENGTH_LONG).show();
			}
		});

		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(progress, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(web, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setContentView(layout);

		web.loadUrl(getString(R.string.top_url));
	}

	@Override
	protected void onDestroy() {
		// The tests expect dismiss to clear the view's callback and context, and cleanupView to
		// detach every view.
		web.dismiss();
		Util.cleanupView(layout);
		super.onDestroy();
	}
}
