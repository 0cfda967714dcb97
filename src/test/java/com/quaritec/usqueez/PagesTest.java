/*
 * Tests screens and helpers that need no massager link: the version and browser activities,
 * DurationController on a row built by hand, two fragments added to a bare activity,
 * usqueezConfig's content lookups and global timer, and the control rules of the Auto and Manual
 * tabs opened through App.debugMain. Timers are advanced with the main looper's idleFor, so no
 * real time passes. The tab tests depend on App.reset in setUp, because debugMain sets the static
 * DEBUG flag.
 */
package com.quaritec.usqueez;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lantaza.android.uSqueezLibrary.DurationController;
import com.lantaza.android.uSqueezLibrary.Slider;
import com.quaritec.usqueez.view.fragment_webview;
import com.quaritec.usqueez.view.test_Fragment;

import massager.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The version and browser screens, DurationController, the two plain fragments, usqueezConfig,
 * and the rules of the Auto and Manual tabs' controls that need no link. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	@Before
	public void setUp() {
		App.reset();
	}

	@Test
	public void versionScreenShowsConfigTextsAndBackCloses() {
		Activity version = Host.launch(new Intent(RuntimeEnvironment.getApplication(), uSqueezAndroid_version.class));
		assertEquals("OSIM uSqueez App\nVersion 1.0 (1)",
				((TextView) version.findViewById(R.id.tv_version)).getText().toString());
		assertTrue(((TextView) version.findViewById(R.id.textView1)).getText().toString().startsWith("Designed and Developed"));
		version.findViewById(R.id._backButton).performClick();
		assertTrue(version.isFinishing());
	}

	@Test
	public void browserLoadsItsUrlKeepsLinksInsideAndBackCloses() {
		Activity browser = Host.launch(new Intent(RuntimeEnvironment.getApplication(), uSqueezAndroid_Webview.class)
				.putExtra("weburl", "file:///android_asset/content.htm"));
		WebView web = (WebView) browser.findViewById(R.id.webview_);
		assertEquals("file:///android_asset/content.htm", shadowOf(web).getLastLoadedUrl());
		assertFalse(web.getSettings().getSavePassword());
		// Returning true means the page's own WebViewClient keeps the link: it is loaded in the
		// same WebView, as the last loaded URL shows.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/next.htm"));
		assertEquals("file:///android_asset/next.htm", shadowOf(web).getLastLoadedUrl());
		browser.findViewById(R.id._backButton).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void durationControllerClampsAndFollowsItsSlider() {
		LinearLayout row = new LinearLayout(RuntimeEnvironment.getApplication());
		Slider slider = new Slider(RuntimeEnvironment.getApplication());
		TextView label = new TextView(RuntimeEnvironment.getApplication());
		row.addView(new View(RuntimeEnvironment.getApplication()));
		row.addView(slider);
		row.addView(label);
		DurationController controller = new DurationController(1, 15, 40);
		// The row holds a leading plain view, then the slider, then the label. After attaching,
		// the assertions below show the slider and label following the controller.
		controller.attachToView(row);
		assertEquals(15, controller.getDuration());
		// Over the range 1 to 15 the slider's position is (duration − 1) / 14. So 15 gives 1.0,
		// and −3, clamped to 1, gives 0.0.
		assertEquals(1.0, (double) ReflectionHelpers.getField(slider, "position"), 0);
		controller.setDuration(-3);
		assertEquals(1, controller.getDuration());
		assertEquals(0.0, (double) ReflectionHelpers.getField(slider, "position"), 0);

		slider.layout(0, 0, 140, 20);
		long t = SystemClock.uptimeMillis();
		// A touch at x = 70 on a slider 140 wide is position 0.5, which gives 1 + 0.5 × 14 = 8;
		// the label shows 8 as well.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 70, 10, 0));
		assertEquals(8, controller.getDuration());
		assertEquals("8", label.getText().toString());
	}

	@Test
	public void testFragmentShowsItsTextAndWebviewFragmentSetsUpItsPage() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout box = new FrameLayout(activity);
		box.setId(77);
		activity.setContentView(box);
		test_Fragment text = new test_Fragment();
		fragment_webview page = new fragment_webview();
		activity.getSupportFragmentManager().beginTransaction().add(77, text).add(77, page).commit();
		// This runs the commits now, so both fragments have views before initContent and the
		// lookups below.
		activity.getSupportFragmentManager().executePendingTransactions();
		text.initContent("hello");
		assertEquals("hello", ((TextView) text.getView().findViewById(R.id.textView1)).getText().toString());
		WebView web = (WebView) page.getView().findViewById(R.id.webview_);
		assertTrue(web.getSettings().getUseWideViewPort());
		assertFalse(web.getSettings().getBuiltInZoomControls());
	}

	@Test
	public void configGivesContentWithFallbacksHtmlBitmapsAndTheGlobalTimer() {
		assertEquals(usqueezConfig.getMainMenu().length, usqueezConfig.getMainMenuPic().length);
		// Indexes outside the table fall back to index 0's array. The same instance comes back for
		// 7 as for 0, and in getMoreHotProductsDetail for −1 as for 0.
		assertSame(usqueezConfig.getDetailMainMenu(0), usqueezConfig.getDetailMainMenu(7));
		assertEquals("Pulse", usqueezConfig.getDetailMainMenu(1)[0]);
		// get_detail gives index 3 the same array instance as index 2.
		assertSame(usqueezConfig.get_detail(2), usqueezConfig.get_detail(3));
		assertEquals(1, usqueezConfig.getMoreHotProductsPic(3).length);
		assertEquals(R.drawable.usqueezapp_1, usqueezConfig.get_detail_more_pic(2));
		assertEquals("uCrown 2", usqueezConfig.getMoreHotProductsDetail(2)[0]);
		assertSame(usqueezConfig.getMoreHotProductsDetail(0), usqueezConfig.getMoreHotProductsDetail(-1));
		assertEquals("Vibration massage", usqueezConfig.get_detail_triple_effectivess(2)[1]);
		String html = usqueezConfig.getHtml("<b>x</b>");
		assertTrue(html.startsWith("<html><head>") && html.endsWith("<body><b>x</b></body></html>"));

		Bitmap bitmap = usqueezConfig.readBitMap(RuntimeEnvironment.getApplication(), R.drawable.gallery_1);
		// readBitMap decodes at RGB_565, two bytes per pixel.
		assertEquals(Bitmap.Config.RGB_565, bitmap.getConfig());

		usqueezConfig.startGolbalTimer(60000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// After 2.5 s of a 60 s countdown at least 2 s must have been counted off. The lower bound
		// of 50000 leaves room for tick timing.
		assertTrue(usqueezConfig.GolbalmillisUntilFinished <= 58000 && usqueezConfig.GolbalmillisUntilFinished > 50000);
		usqueezConfig.stopGolbalTimer();
		long stopped = usqueezConfig.GolbalmillisUntilFinished;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Once the timer is stopped, five more seconds on the looper leave the remaining time
		// unchanged.
		assertEquals(stopped, usqueezConfig.GolbalmillisUntilFinished);
	}

	@Test
	public void autoTimerStepsBetweenFiveAndFifteenAndBackLeavesTheDetail() {
		FragmentActivity main = App.debugMain();
		tab1Fragment auto = App.fragment(main, "Auto");
		App.tapRow((ListView) auto.getView().findViewById(R.id.main_menu_listview), 2);
		TextView timer = (TextView) auto.getView().findViewById(R.id.cuurentTimer);
		View up = auto.getView().findViewById(201), down = auto.getView().findViewById(202);
		App.tap(up);
		// The detail's timer starts at 15:00 (in TabsLinkTest one down tap gives 10:00), so an up
		// tap at the top leaves it at 15:00.
		assertEquals("15:00", timer.getText().toString());
		App.tap(down);
		App.tap(down);
		App.tap(down);
		// The timer moves in five-minute steps: 15 to 10 to 5, and the third down tap stays at 5.
		assertEquals("05:00", timer.getText().toString());
		App.tap(up);
		assertEquals("10:00", timer.getText().toString());

		TabsFragment tabs = App.tabs(main);
		// The first back is handled inside the tab by flipping back to the list, so it returns
		// false. With the list showing, the next back is left to the caller and returns true.
		assertFalse(tabs.BackPressed());
		assertEquals(0, ((ViewFlipper) auto.getView().findViewById(R.id.flipper)).getDisplayedChild());
		assertTrue(tabs.BackPressed());
	}

	@Test
	public void manualStartNeedsATimerAndEitherKneadingWithSpeedOrVibrationAlone() {
		FragmentActivity main = App.debugMain();
		App.tap(((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1));
		tab2Fragment manual = App.fragment(main, "Manual");
		Button start = (Button) manual.getView().findViewById(11);
		View p1 = manual.getView().findViewById(R.id.btn_kneading_P1);
		View high = manual.getView().findViewById(R.id.btn_speed_high);
		View wave = manual.getView().findViewById(R.id.btn_Vibration_wave);
		View ten = manual.getView().findViewById(R.id.btn_timer_10);
		App.tap(ten);
		App.tap(wave);
		// Vibration alone, with a timer chosen, is enough to enable start.
		assertTrue(start.isEnabled());
		App.tap(high);
		// A speed without a kneading pattern disables start, even with vibration chosen.
		assertFalse(start.isEnabled());
		App.tap(p1);
		assertTrue(start.isEnabled());
		App.tap(ten);
		// Tapping the selected timer again clears it, and without a timer start is disabled.
		assertFalse(start.isEnabled());
		App.tap(manual.getView().findViewById(R.id.btn_timer_5));
		App.tap(manual.getView().findViewById(R.id.btn_kneading_P2));
		assertTrue(start.isEnabled());
		// Choosing P2 puts P1 back on its i_like_button_gary_left drawable.
		assertEquals(R.drawable.i_like_button_gary_left, shadowOf(p1.getBackground()).getCreatedFromResId());
	}
}
