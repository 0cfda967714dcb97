/*
 * Tests the app's screens as a user reaches them: the splash, the pairing screen's fling gesture,
 * the main screen's guard outside DEBUG, and the four tabs with their lists, pagers, gallery and
 * hot-product pages. Most tests open the main screen through App.debugMain, so no link is needed.
 * Page indicators are checked by reading their private numberSelected and numberOfItems fields
 * through ReflectionHelpers.
 */
package com.quaritec.usqueez;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ViewFlipper;

import massager.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashSet;

/** The screens as a user reaches them, without a link where none is needed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ScreensTest {
	/**
	 * Each test that opens the main screen sets this field; in() and openTab() read it, so they
	 * work only after that.
	 */
	private FragmentActivity main;

	@Before
	public void setUp() {
		App.reset();
	}

	private View in(String tag, int id) {
		return App.<android.support.v4.app.Fragment>fragment(main, tag).getView().findViewById(id);
	}

	/** A finger on the tab bar, in the middle of the index-th quarter. */
	private void openTab(int index) {
		TabWidget bar = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
		// For example, index 1 on a bar 400 wide gives x = 1.5 × 400 / 4 = 150, the middle of the
		// second quarter. This assumes four tabs of equal width.
		float x = (index + 0.5f) * bar.getWidth() / 4, y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		Host.runUntil(() -> true, 0);
	}

	private static int selected(View indicator) {
		return ReflectionHelpers.getField(indicator, "numberSelected");
	}

	private static int items(View indicator) {
		return ReflectionHelpers.getField(indicator, "numberOfItems");
	}

	private static void fling(Activity activity, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// The move to the midpoint within 20 ms makes the gesture a fling along x = 100, downward
		// when toY is greater than fromY.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void splashLoadsFontsAndMetricsThenOpensThePairingScreenOnATouch() {
		Activity splash = Host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.quaritec.usqueez"));
		assertTrue(splash instanceof SplashScreen);
		assertNotNull(FontManager.getInstance().font_bold);
		assertNotNull(usqueezConfig.displaymetrics);
		long t = SystemClock.uptimeMillis();
		splash.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it finds. The intent is polled for
		// up to 2 s rather than read once.
		assertTrue(Host.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 2000));
		assertEquals(App.PAIRING, next[0].getAction());
		assertTrue(Host.runUntil(splash::isFinishing, 1000));
	}

	@Test
	public void tenDownwardFlingsOpenTheMainScreenWithoutALink() {
		Host.bondMassager();
		// An empty bonded set makes the pairing screen open the device list at once. That start is
		// consumed here so later checks see only what the flings start.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>());
		Activity pairing = Host.launch(new Intent(App.PAIRING));
		shadowOf(pairing).getNextStartedActivity();
		for (int i = 0; i < 9; i++)
			fling(pairing, 100, 400);
		fling(pairing, 400, 100);
		// Nine downward flings and one upward fling open nothing. The upward fling does not reset
		// the count, because the next downward fling, the tenth, opens the main screen.
		assertNull(shadowOf(pairing).getNextStartedActivity());
		fling(pairing, 100, 400);
		Intent next = shadowOf(pairing).getNextStartedActivity();
		assertEquals(USqueezAndroidMainActivity.class.getName(), next.getComponent().getClassName());
		// The tenth fling also sets DEBUG, which lets the main screen stay open without a link.
		assertTrue(usqueezConfig.DEBUG);
		assertTrue(Host.launch(next).findViewById(android.R.id.tabhost) != null);
	}

	@Test
	public void mainScreenWithoutLinkReturnsToPairingOutsideDebug() {
		Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), USqueezAndroidMainActivity.class));
		// Outside DEBUG and with no link, the main screen finishes and starts the pairing screen.
		assertTrue(main.isFinishing());
		assertEquals(USqueezAndroidActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsSwitchWithTheirIconsCursorAndContent() {
		main = App.debugMain();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(4, host.getTabWidget().getTabCount());
		ListView auto = (ListView) in("Auto", R.id.main_menu_listview);
		assertEquals(3, auto.getAdapter().getCount());
		assertEquals("Energize", auto.getAdapter().getItem(2));
		assertEquals(View.GONE, usqueezConfig.backbutton.getVisibility());
		assertEquals(View.GONE, usqueezConfig.stopbutton.getVisibility());

		openTab(1);
		assertEquals(1, host.getCurrentTab());
		assertNotNull(in("Manual", R.id.btn_kneading_P1));
		View manualIcon = host.getTabWidget().getChildTabViewAt(1).findViewById(R.id.iconpic);
		View autoIcon = host.getTabWidget().getChildTabViewAt(0).findViewById(R.id.iconpic);
		// Selecting Manual swaps the icons: Manual's own now shows tab2 and Auto's shows tab1_off.
		assertEquals(R.drawable.tab2, shadowOf(((android.widget.ImageView) manualIcon).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.tab1_off, shadowOf(((android.widget.ImageView) autoIcon).getDrawable()).getCreatedFromResId());
		assertEquals(300, TabsFragment.mcursor_movementAnimation.getDuration());
	}

	@Test
	public void healthTipsOpenTheirPagesAndBackReturnsToTheList() {
		main = App.debugMain();
		TabsFragment tabs = App.tabs(main);
		openTab(2);
		ListView list = (ListView) in("HealthTips", R.id.main_menu_listview);
		assertEquals("Benefits of leg massage", list.getAdapter().getItem(1));

		App.tapRow(list, 0);
		ViewPager pager = (ViewPager) in("TripleEffectiveness", R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// The indicator is the first child of its layout and has one dot per pager page.
		View dots = ((android.view.ViewGroup) in("TripleEffectiveness", R.id.IndicatorLinearLayout)).getChildAt(0);
		assertEquals(3, items(dots));
		pager.setCurrentItem(2);
		Host.runUntil(() -> true, 0);
		assertEquals(2, selected(dots));
		assertEquals(View.VISIBLE, usqueezConfig.backbutton.getVisibility());

		// Back from the pager returns false because the tab handles it by showing the list again;
		// Tab3currentFragment records this as TAB_THREE.
		assertFalse(tabs.BackPressed());
		Host.runUntil(() -> true, 0);
		assertEquals(TabsFragment.TAB_THREE, tabs.Tab3currentFragment);
		list = (ListView) in("HealthTips", R.id.main_menu_listview);
		App.tapRow(list, 1);
		WebView page = (WebView) in("BenefitsOfLegMassage", R.id.benefitsoflegmassage_webview);
		assertEquals("file:///android_asset/content.htm", shadowOf(page).getLastLoadedUrl());

		tabs.BackPressed();
		Host.runUntil(() -> true, 0);
		App.tapRow((ListView) in("HealthTips", R.id.main_menu_listview), 2);
		assertEquals(2, ((ViewPager) in("DidYouKnow", R.id.viewpager)).getAdapter().getCount());
		assertEquals("Did you know?", ((TextView) in("DidYouKnow", R.id.ViewPager_Title)).getText().toString());
	}

	@Test
	public void moreOpensGalleryHotProductsAndAbout() {
		main = App.debugMain();
		TabsFragment tabs = App.tabs(main);
		openTab(3);
		App.tapRow((ListView) in("More", R.id.main_menu_listview), 0);
		Gallery gallery = (Gallery) in("Gallery", R.id.gallery_gallery);
		assertEquals(4, gallery.getAdapter().getCount());
		// The gallery's indicator is the second child of the gallery's parent.
		View dots = ((android.view.ViewGroup) gallery.getParent()).getChildAt(1);
		assertEquals(4, items(dots));
		gallery.setSelection(3);
		// The indicator is polled because it may not have caught up with the selection yet.
		Host.runUntil(() -> selected(dots) == 3, 1000);
		assertEquals(3, selected(dots));

		tabs.BackPressed();
		Host.runUntil(() -> true, 0);
		App.tapRow((ListView) in("More", R.id.main_menu_listview), 1);
		ViewFlipper flipper = (ViewFlipper) in("HotProducts", R.id.hotproduct_viewswitcher);
		ListView products = (ListView) in("HotProducts", R.id.hotproductsListview_lv);
		assertEquals(4, products.getAdapter().getCount());
		App.tapRow(products, 0);
		// Tapping a product flips to its detail page, child 1; Buy now then flips to the web page,
		// child 2.
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("uDivine App", ((TextView) in("HotProducts", R.id.hotproductshow_title)).getText().toString());
		View productDots = ((android.view.ViewGroup) in("HotProducts", R.id.hotproductshow_galleryindicator)).getChildAt(0);
		assertEquals(View.VISIBLE, productDots.getVisibility());
		assertEquals(2, items(productDots));
		Button buy = (Button) in("HotProducts", R.id.hotproductshow_buynow);
		assertEquals("Buy now", buy.getText().toString());
		App.tap(buy);
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals("http://hk.yahoo.com",
				shadowOf((WebView) in("HotProducts", R.id.hotproduct_webview)).getLastLoadedUrl());

		// Each back steps the flipper down one page, from 2 to 1 and then from 1 to 0. The tab
		// handles the first step, so that call returns false.
		assertFalse(tabs.BackPressed());
		assertEquals(1, flipper.getDisplayedChild());
		tabs.BackPressed();
		assertEquals(0, flipper.getDisplayedChild());
		App.tapRow(products, 2);
		// Row 2's product hides its indicator (GONE), while row 0's showed two dots.
		assertEquals(View.GONE, productDots.getVisibility());
		tabs.BackPressed();
		tabs.BackPressed();
		Host.runUntil(() -> true, 0);
		// Of the two backs, the first closes the product detail and the second leaves HotProducts
		// for the More list.
		assertEquals(TabsFragment.TAB_FOUR, tabs.Tab4currentFragment);

		App.tapRow((ListView) in("More", R.id.main_menu_listview), 2);
		assertEquals("OSIM uSqueez App\nVersion 1.0 (1)",
				((TextView) in("About", R.id.tv_version)).getText().toString());
	}
}
