package info.sylalio.tigermask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own activity. setup() runs
	 * create, start and resume, so onCreate has finished first.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private final MainActivity activity = controller.get();

	/**
	 * Reads the same private preferences that MainActivity writes; null means no UUID was stored.
	 */
	private String uuid() {
		return activity.getSharedPreferences("UUID", 0).getString("UUID", null);
	}

	/**
	 * Asks the client without a real navigation. True means the app handled the URL instead of
	 * letting the WebView load it.
	 */
	private boolean open(String url) {
		WebViewClient client = shadowOf(activity.web).getWebViewClient();
		return client.shouldOverrideUrlLoading(activity.web, url);
	}

	/**
	 * Pops the next queued start intent, so each call uses up one.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startMakesUuidOnceAndLoadsTopPage() {
		String first = uuid();
		assertNotNull(first);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 640f, WindowData.scale, 0f);
		assertSame(activity.getAssets(), WindowData.amanager);
		assertSame(activity.layout, activity.web.getParent());
		assertSame(activity.layout.getParent(), activity.findViewById(android.R.id.content));
		assertEquals("http://localhost/", shadowOf(activity.web).getLastLoadedUrl());
		// A second activity shares the app's preferences, so the UUID must not change.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(first, uuid());
	}

	@Test
	public void httpLinkGetsVersionAndUuid() throws Exception {
		// The UUID is URL-encoded, as the client is expected to append it.
		String id = "&UUID=" + URLEncoder.encode(uuid(), "utf-8");
		assertTrue(open("http://localhost/a"));
		// A URL with no query gets ?ver=1 and then the UUID.
		assertEquals("http://localhost/a?ver=1" + id, shadowOf(activity.web).getLastLoadedUrl());
		assertTrue(ShadowLog.getLogsForTag("tigermask").get(0).msg.endsWith("a?ver=1" + id));
		// An existing query gets &ver=1 instead.
		assertTrue(open("https://localhost/b?x=1"));
		assertEquals("https://localhost/b?x=1&ver=1" + id, shadowOf(activity.web).getLastLoadedUrl());
		// A URL that already carries the UUID is left to the WebView (false) and is not reloaded,
		// so the last loaded URL stays the same.
		assertFalse(open("http://localhost/c?x=1" + id));
		assertEquals("https://localhost/b?x=1&ver=1" + id, shadowOf(activity.web).getLastLoadedUrl());
	}

	@Test
	public void buyLinkAnswersNotBought() {
		assertTrue(open("gratora://inappbilling?productid=coin100"));
		assertEquals("coin100 は購入されませんでした", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mailtoLinkSends() {
		assertTrue(open("mailto:a@example.com"));
		Intent intent = started();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("mailto:a@example.com", intent.getDataString());
		// With checkActivities(true), a start with no matching activity fails. The link must still
		// count as handled.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(open("mailto:a@example.com"));
	}

	@Test
	public void storeLinksView() {
		assertTrue(open("market://details?id=x"));
		assertEquals(Intent.ACTION_VIEW, started().getAction());
		assertTrue(open("https://play.google.com/store/apps/details?id=x"));
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=x", intent.getDataString());
		// Both store link forms must still count as handled when no store app resolves.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(open("market://details?id=x"));
		assertTrue(open("https://play.google.com/store/apps/details?id=x"));
	}

	@Test
	public void otherSchemeOpensChooser() {
		// A scheme with no specific rule is wrapped in a chooser around an ACTION_VIEW intent.
		assertTrue(open("geo:0,0?q=tokyo"));
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("geo:0,0?q=tokyo", view.getDataString());
	}

	@Test
	public void progressShownMovedHidden() {
		// Hidden first, so the test proves that onPageStarted is what shows the bar.
		activity.progress.setVisibility(View.GONE);
		shadowOf(activity.web).getWebViewClient().onPageStarted(activity.web, "http://localhost/", null);
		assertEquals(View.VISIBLE, activity.progress.getVisibility());
		shadowOf(activity.web).getWebChromeClient().onProgressChanged(activity.web, 90);
		assertEquals(90, activity.progress.getProgress());
		assertEquals(View.VISIBLE, activity.progress.getVisibility());
		// At 90 the bar stays visible and at 91 it is hidden, so the cutoff lies between them, not
		// at 100.
		shadowOf(activity.web).getWebChromeClient().onProgressChanged(activity.web, 91);
		assertEquals(View.GONE, activity.progress.getVisibility());
	}

	@Test
	public void destroyReleasesViews() {
		// Runs onDestroy, which must null the web view's fields and detach every view.
		controller.destroy();
		assertNull(activity.web.cbw);
		assertNull(activity.web.ctxt);
		assertNull(activity.web.getParent());
		assertNull(activity.progress.getParent());
		assertNull(activity.layout.getParent());
	}
}
