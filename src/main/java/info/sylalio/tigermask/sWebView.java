/*
 * WebView that reports page start, progress, completion and purchase requests through a
 * CallBackWeb. Its WebViewClient routes navigations: billing URLs go to CallBackBuy, mail and
 * store links open external activities, and other non-http schemes get a chooser. HTTP URLs
 * without a UUID parameter are reloaded with a version suffix and the stored UUID. The finish_call
 * flag, set when a page starts, lets the progress handler report completion once.
 */
package info.sylalio.tigermask;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * WebViewでインターネットに接続し情報を読み込む
 *
 */
@SuppressLint("SetJavaScriptEnabled") public class sWebView extends WebView {
	/**
	 * Progress above this value, so 91 to 100, counts as loaded.
	 */
	private static int PROGRESS_FIN = 90;

	Context ctxt;
	CallBackWeb cbw;
	Boolean finish_call;

	/**
	 * Every method is a no-op, so callers override only the events they need.
	 */
	public static class CallBackWeb {
		public void CallBackStartLoad(){}
		public void CallBackFinishLoad(){}
		public void CallBackProgress(int progress){}
		public void CallBackBuy(String productId) {}
	};

	/**
	 * Drops the context and callback references that the clients below dereference.
	 */
	public void dismiss(){
		ctxt = null;
		cbw = null;
	}

	public sWebView(Context context, CallBackWeb callback) {
		super(context);
		ctxt = context;
		cbw = callback;
		setVerticalScrollbarOverlay(true);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setPluginState(WebSettings.PluginState.ON);
		setVerticalScrollbarOverlay(true);

		getSettings().setBuiltInZoomControls(false);
		getSettings().setSupportZoom(false);

		finish_call = false;

		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.indexOf("gratora://inappbilling?") > -1) {
					String[] UrlParts = url.split("productid=");
					String pID = UrlParts[1];
					cbw.CallBackBuy(pID);
					return true;
				} else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					try { ctxt.startActivity(intent); } catch (ActivityNotFoundException e) {}
					return true;
				} else if (url.startsWith("market://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try { ctxt.startActivity(intent); } catch (ActivityNotFoundException e) {}
					return true;
				} else if(url.contains("play.google.com")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try { ctxt.startActivity(intent); } catch (ActivityNotFoundException e) {}
					return true;
				} else if (!url.startsWith("http")) {
					view.stopLoading();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					ctxt.startActivity(Intent.createChooser(intent, "アプリを選択してください"));
					return true;
				}  else {
					// The marker check keeps the rewritten URL, which comes back through this
					// method, from being tagged twice. VER_CODE is added when there is no query
					// yet, and VER_CODE_AND otherwise.
					if(url.indexOf("&UUID=") == -1) {
						String newUrl = url;
						String trgt = "&UUID=";
						// Verを追加
						if(url.indexOf("?") == -1) {
							newUrl += MainActivity.VER_CODE;
						} else {
							newUrl += MainActivity.VER_CODE_AND;
						}

						// UUID
						try {
							String UUID = ctxt.getSharedPreferences("UUID",	Context.MODE_PRIVATE).getString("UUID", null);
							newUrl += trgt + URLEncoder.encode(UUID, "utf-8");
						} catch (UnsupportedEncodingException e) {}

						LogUtil.callLog(newUrl);
						view.loadUrl(newUrl);
					} else {
						return super.shouldOverrideUrlLoading(view, url);
					}
				}
				// Returning true after loadUrl keeps the untagged URL from loading.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				cbw.CallBackStartLoad();
				finish_call = true;

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				cbw.CallBackProgress(newProgress);

				// Fires CallBackFinishLoad once per page start, on the first progress report above
				// the threshold.
				if (newProgress > PROGRESS_FIN) {
					if(finish_call) {
						finish_call = false;
						cbw.CallBackFinishLoad();
					}
				}

				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
