/*
 * A fragment that runs a ViewFlipper with at least three screens: a list of four hot products, a
 * detail screen for the chosen one, and a WebView that opens that product's link. Tapping a row
 * loads that product's string array from resources and its images from usqueezConfig into the
 * detail screen, then flips forward; the detail button flips forward again and loads the URL
 * stored in the array. backaction steps back one screen and clears what that screen held.
 * initContent calls mTopBarListener, so setupTopBarListener must be called before the view is
 * created, and reChecking needs it too.
 */
package com.quaritec.usqueez.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quaritec.usqueez.CountIndicatorView;
import com.quaritec.usqueez.FontManager;
import com.quaritec.usqueez.R;
import com.quaritec.usqueez.apptaskGallery;
import com.quaritec.usqueez.listview.main_menu_listviewAdapter;
import com.quaritec.usqueez.topbarListener;
import com.quaritec.usqueez.usqueezConfig;
import com.lantaza.android.uSqueezLibrary.uSqueezModel;

public class HotProduct extends Fragment {

	private topbarListener mTopBarListener;
	/**
	 * Child 0 is the product list, 1 the detail screen and 2 the web page; showNext and
	 * showPrevious move between them, and backaction reads the displayed index.
	 */
	private ViewFlipper myViewSwitcher;

	private WebView hotproductshow_webview;

	/**
	 * The third screen's WebView: it loads the chosen product's URL with JavaScript enabled, and
	 * MyWebViewClient toggles ll3_progressbar around each load.
	 */
	private WebView ll3_webview;
	private LinearLayout thelayout;
	private ListView hotproductsListview_lv;
	private TextView hotproductsListview_title;
	private main_menu_listviewAdapter hotproductsListviewAdapter;

	private TextView hotproductshow_title;
	private apptaskGallery hotproductshow_gallery;
	private LinearLayout hotproductshow_indicator_layout;
	private CountIndicatorView hotproductshow_gallery_indicator;
	private Button hotproductshow_buynow;

	/**
	 * Parallel to hotproductListPic: row i shows name i and picture i, and the same position i
	 * selects hot_products_(i+1) in getConent and the image set in getMoreHotProductsPic, so all
	 * these must stay in the same order.
	 */
	private String[] hotproductList = { "uDivine App", "uAstro 2", "uCrown 2", "uVision Pro" };

	private int[] hotproductListPic = { R.drawable.hot_product_1, R.drawable.hot_product_2,
			R.drawable.hot_product_3, R.drawable.hot_product_4

	};

	/**
	 * Holds the position of the last tapped row.
	 */
	private int mCurrentPos;
	private ProgressBar ll3_progressbar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (container == null) {
			return null;
		}

		thelayout = (LinearLayout) inflater.inflate(R.layout.hotproducts, container, false);
		initContent();
		return thelayout;
	}

	public void setupTopBarListener(topbarListener _mTopBarListener) {
		this.mTopBarListener = _mTopBarListener;
	}

	/**
	 * Maps positions 0 to 3 onto hot_products_1 to hot_products_4 and returns null for any other
	 * position. Callers read index 0 as the HTML body, 1 as the button label, 3 as the title and 4
	 * as the URL; index 2 is not read here.
	 */
	private String[] getConent(int pos) {
		String[] data = null;
		switch (pos) {
		case 0:
			data = this.getResources().getStringArray(R.array.hot_products_1);
			break;
		case 1:
			data = this.getResources().getStringArray(R.array.hot_products_2);
			break;
		case 2:
			data = this.getResources().getStringArray(R.array.hot_products_3);
			break;
		case 3:
			data = this.getResources().getStringArray(R.array.hot_products_4);
			break;
		}

		return data;
	}

	private String getHtml(String Body) {
		return "<html><head>" + getString(R.string.html_head_en) + "</head><body>" + Body
				+ "</body></html>";
	}

	/**
	 * Fills the gallery, title, button label and description before the final showNext moves from
	 * the list to the detail screen. The click listener captures this call's data, so the button
	 * opens the URL of the product chosen at that time.
	 */
	private void initHotProducts_showview(int pos) {
		final String[] data = getConent(pos);
		hotproductshow_gallery.setAdapter(new SimpleImageAdapter(getActivity(),
				usqueezConfig.getMoreHotProductsPic(pos)));
		// With one image the indicator is hidden; with three, it shows three items and follows the
		// gallery's selected position.
		if (hotproductshow_gallery.getAdapter().getCount() > 1) {
			hotproductshow_gallery_indicator.setVisibility(View.VISIBLE);
			hotproductshow_gallery_indicator
					.setNumberOfItems(hotproductshow_gallery.getAdapter().getCount());
			hotproductshow_gallery
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
							hotproductshow_gallery_indicator.setNumberSelected(arg2);
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
		} else {
			hotproductshow_gallery_indicator.setVisibility(View.GONE);
		}

		hotproductshow_title.setText(data[3]);

		hotproductshow_buynow.setText(data[1]);

		// A placeholder body is loaded, the UI thread is blocked for 200 ms, and then the
		// product's HTML at index 0 replaces it.
		hotproductshow_webview.loadDataWithBaseURL("file:///android_asset/", getHtml("n/a"),
				"text/html", "utf-8", null);

		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		hotproductshow_webview.loadDataWithBaseURL("file:///android_asset", getHtml(data[0]),
				"text/html", "utf-8", null);

		hotproductshow_buynow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips from the detail screen to the web screen, then loads the URL at index 4;
				// the log line runs only when usqueezConfig.DEBUG is true.
				myViewSwitcher.showNext();
				if (usqueezConfig.DEBUG)
					Log.d("HotProduct", "url=" + data[4]);
				ll3_webview.loadUrl(data[4]);
			}
		});

		myViewSwitcher.showNext();
	}

	/**
	 * The Stop button is enabled when _AutoProgMode is positive, or when it is 0 and _Vibration is
	 * nonzero. For example, mode 0 with vibration 3 enables it, while mode 0 with vibration 0, or
	 * any negative mode, disables it.
	 */
	public void reChecking() {
		if (uSqueezModel._AutoProgMode > 0 ||
				(uSqueezModel._AutoProgMode == 0 && uSqueezModel._Vibration != 0)) {
			mTopBarListener.stopbutton_onOff(1); // enable Stop button
		} else {
			mTopBarListener.stopbutton_onOff(0); // disable Stop button
		}
	}
	
	private void initContent() {
		myViewSwitcher = (ViewFlipper) thelayout.findViewById(R.id.hotproduct_viewswitcher);
		hotproductsListview_lv = (ListView) thelayout.findViewById(R.id.hotproductsListview_lv);
		// A row tap records its position and builds the detail screen for it, which also flips the
		// view forward.
		hotproductsListview_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCurrentPos = position;
				initHotProducts_showview(position);

			}
		});

		hotproductsListview_title = (TextView) thelayout
				.findViewById(R.id.hotproductsListview_title);
		hotproductsListview_title.setTypeface(FontManager.getInstance().font_bold);
		hotproductsListview_title.setText("Hot products");
		hotproductsListviewAdapter = new main_menu_listviewAdapter(getActivity(), hotproductList,
				hotproductListPic);
		hotproductsListview_lv.setAdapter(hotproductsListviewAdapter);

		hotproductshow_title = (TextView) thelayout.findViewById(R.id.hotproductshow_title);
		hotproductshow_title.setTypeface(FontManager.getInstance().font_bold);

		hotproductshow_buynow = (Button) thelayout.findViewById(R.id.hotproductshow_buynow);
		hotproductshow_buynow.setTypeface(FontManager.getInstance().font_bold);
		hotproductshow_gallery = (apptaskGallery) thelayout
				.findViewById(R.id.hotproductshow_gallery);
		hotproductshow_indicator_layout = (LinearLayout) thelayout
				.findViewById(R.id.hotproductshow_galleryindicator);
		hotproductshow_webview = (WebView) thelayout.findViewById(R.id.hotproductshow_webview);
		WebSettings settings = hotproductshow_webview.getSettings();
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		settings.setLoadWithOverviewMode(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		hotproductshow_webview.setInitialScale(0);
		hotproductshow_webview.setVerticalScrollBarEnabled(true);
		hotproductshow_webview.setHorizontalScrollBarEnabled(true);

		hotproductshow_webview.setBackgroundColor(0x00000000);
		// The indicator is created in code and added to the indicator layout full width and
		// centred, with a transparent background, starting at item 0.
		hotproductshow_gallery_indicator = new CountIndicatorView(getActivity());
		hotproductshow_gallery_indicator.setNumberSelected(0);
		hotproductshow_gallery_indicator.setItemSpacing(20);
		hotproductshow_gallery_indicator.setPadding(10, 10, 10, 10);
		LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.gravity = Gravity.CENTER;
		hotproductshow_gallery_indicator.setBackgroundColor(0x00000000);
		hotproductshow_indicator_layout.addView(hotproductshow_gallery_indicator, rl);

		// webview
		ll3_webview = (WebView) thelayout.findViewById(R.id.hotproduct_webview);
		WebSettings ll3_webviewsettings = ll3_webview.getSettings();
		ll3_webviewsettings.setUseWideViewPort(true);
		ll3_webviewsettings.setBuiltInZoomControls(false);
		ll3_webviewsettings.setLoadWithOverviewMode(true);
		ll3_webviewsettings.setJavaScriptEnabled(true);
		ll3_webview.setInitialScale(0);
		ll3_webview.setVerticalScrollBarEnabled(true);
		ll3_webview.setHorizontalScrollBarEnabled(true);

		// Opaque white, unlike the transparent description view, because web pages are drawn over
		// it.
		ll3_webview.setBackgroundColor(0xffffffff);
		ll3_webview.setWebViewClient(new MyWebViewClient());
		ll3_progressbar = (ProgressBar) thelayout.findViewById(R.id.webview_progressbar);

		// Reads mTopBarListener, so onCreateView throws NullPointerException if
		// setupTopBarListener was not called first.
		mTopBarListener.backbutton_onOff(1);
	}

	/**
	 * Returns 0 only while the list screen is shown, and 1 for either the detail or the web
	 * screen.
	 */
	public int getCurrentView() {
		return myViewSwitcher.getCurrentView() == thelayout.findViewById(R.id.hotproductsListview) ? 0
				: 1;

	}

	/**
	 * Shows ll3_progressbar from page start until page finish. Every link is loaded into the same
	 * WebView and reported as handled by returning true, so navigation stays inside the app.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView webview, String url) {
			super.onPageFinished(webview, url);
			ll3_progressbar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView webview, String url, Bitmap favicon) {
			super.onPageStarted(webview, url, favicon);
			ll3_progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

	}

	/**
	 * From the web screen (2) it returns to the detail screen and replaces the page with
	 * about:blank; from the detail screen (1) it returns to the list and drops the gallery
	 * adapter; on the list it does nothing. It returns false in every case.
	 */
	public boolean backaction() {
		if (myViewSwitcher.getDisplayedChild() == 2) {
			myViewSwitcher.showPrevious();
			ll3_webview.loadUrl("about:blank");
		} else if (myViewSwitcher.getDisplayedChild() == 1) {
			myViewSwitcher.showPrevious();
			hotproductshow_gallery.setAdapter(null);
		}
		return false;
	}

	/**
	 * Backs the detail gallery with one ImageView per drawable id. Each image fills its cell and
	 * is scaled with FIT_CENTER, which keeps its aspect ratio. getItem returns the resource id,
	 * and getItemId returns the position.
	 */
	class SimpleImageAdapter extends BaseAdapter {
		private Context mContext;
		private int[] mImageIds;

		public SimpleImageAdapter(Context c, int[] mImage) {
			mContext = c;
			mImageIds = mImage;
		}

		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return mImageIds[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new ImageView is built on every call and convertView is not read.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageview = new ImageView(mContext);
			imageview.setImageResource(mImageIds[position]);
			imageview.setAdjustViewBounds(true);
			imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageview.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return imageview;
		}
	}

}
