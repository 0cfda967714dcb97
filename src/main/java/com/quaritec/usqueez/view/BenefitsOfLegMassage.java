/*
 * A fragment that shows a fixed "Benefits of leg massage" screen: a bold title, a picture, and a
 * WebView that loads a bundled HTML page from the app's assets. onCreateView inflates the layout
 * and then calls initContent, which looks up every view through thelayout, so initContent only
 * works after that inflation. setupTopBarListener stores the listener handed in by the caller.
 */
package com.quaritec.usqueez.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaritec.usqueez.FontManager;
import com.quaritec.usqueez.R;
import com.quaritec.usqueez.topbarListener;

public class BenefitsOfLegMassage extends Fragment {
	private LinearLayout thelayout;
	private TextView title;
	private ImageView img;
	private WebView Description;

	
	private topbarListener mTopBarListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With no container, no view is inflated and initContent is skipped, so thelayout stays
		// null and the fragment has no UI.
		if (container == null) {
			return null;
		}
		
		thelayout = (LinearLayout) inflater
				.inflate(R.layout.benefitsoflegmassge, container, false);

		initContent();

		return thelayout;
	}
	

	public void setupTopBarListener(topbarListener _mTopBarListener) {
		this.mTopBarListener = _mTopBarListener;
	}
	public void initContent() {	
		title = (TextView) thelayout.findViewById(R.id.benefitsoflegmassage_title);
		title.setText("Benefits of leg massage");
		title.setTypeface(FontManager.getInstance().font_bold);
		img = (ImageView) thelayout.findViewById(R.id.benefitsoflegmassage_picture);
		img.setImageResource(R.drawable.massage_benefits_pic);

		Description = (WebView) thelayout.findViewById(R.id.benefitsoflegmassage_webview);
		WebSettings settings = Description.getSettings();
		// Wide viewport, overview mode and an initial scale of 0 (the WebView's default scaling)
		// together fit the page to the view's width.
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		settings.setLoadWithOverviewMode(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		Description.setInitialScale(0);
		Description.setVerticalScrollBarEnabled(true);
		Description.setHorizontalScrollBarEnabled(true);

		// Fully transparent, so the layout's own background shows behind the page.
		Description.setBackgroundColor(0x00000000);
		Description.loadUrl("file:///android_asset/content.htm");
	}

	
}
