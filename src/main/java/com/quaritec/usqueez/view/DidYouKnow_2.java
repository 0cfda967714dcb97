/*
 * A fragment for the second "did you know" fact, built like the first: a picture, a bold headline
 * parsed as HTML, and a long text wrapped by getHtml and shown in a WebView with the asset folder
 * as base URL. Unlike the first, its WebView also turns on JavaScript, DOM storage, file access
 * and an application cache before loading. initContent needs thelayout from onCreateView, and
 * getHtml needs the fragment attached so getString can read the head resource.
 */
package com.quaritec.usqueez.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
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

public class DidYouKnow_2 extends  Fragment{
	private LinearLayout thelayout;
	private TextView shortDescription;
	private ImageView img;
	private WebView Description;
	private String shortDes = "Experience greater vitality; take greater care of your feet.";
	
	private String longDes ="All too often, we take our bodies for granted, putting continual stress on ourselves. Many of today\u2019s professions are hard on a pair of legs. Whether you are a teacher pacing the front of a classroom or an office worker glued to a rolling chair, your legs are not being treated right.</br></br>" +
			"Overtime, unresolved tensions and aches in the legs and feet disrupt the positive energy flow and indirectly affect your health. A quick leg massage at the end of the day can work wonders in relieving pain and aches and improving blood circulation. Going to bed with a pair of soothed, relaxed legs ensures a better night\u2019s sleep and a more energized morning after!";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		thelayout = (LinearLayout) inflater.inflate(R.layout.didyouknow,
				container, false);
		initContent();

		return thelayout;
	}

	private String getHtml(String Body) {
		return "<html><head>" + getString(R.string.html_head_en)
				+ "</head><body>" + Body + "</body></html>";
	}
	
	public void initContent() {
		img = (ImageView) thelayout.findViewById(R.id.picture_);
		img.setImageResource(R.drawable.didyouknow2);
		
		shortDescription = (TextView) thelayout.findViewById(R.id.shortdescription);
		shortDescription.setText(Html.fromHtml(shortDes));
		shortDescription.setTypeface(FontManager.getInstance().font_bold);
		
		Description = (WebView) thelayout.findViewById(R.id.detail_Description);
		WebSettings settings = Description.getSettings();
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		// These extra settings apply only to this description view; the other fact screens shown
		// here leave them at their defaults.
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setSavePassword(false);
		settings.setSupportMultipleWindows(false);
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath("");
		// The cache limit is 5 * 1024 * 1024 = 5,242,880 bytes.
		settings.setAppCacheMaxSize(5*1024*1024);
		Description.setInitialScale(0);
		Description.setVerticalScrollBarEnabled(true);
		Description.setHorizontalScrollBarEnabled(true);
		Description.setBackgroundColor(0x00000000);
		// Same two-step load as the first fact: a placeholder page, a 200 ms blocking pause on the
		// calling thread, then the real text replaces it.
		Description.loadDataWithBaseURL("file:///android_asset/",
				getHtml("n/a"), "text/html", "utf-8", null);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Description.loadDataWithBaseURL("file:///android_asset/",
				getHtml(longDes), "text/html", "utf-8", null);
	}
	
}
