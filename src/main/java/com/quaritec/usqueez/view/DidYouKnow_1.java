/*
 * A fragment that shows one "did you know" fact: a picture, a bold headline and a longer text
 * rendered in a WebView. The headline is parsed with Html.fromHtml into a TextView. The long text
 * is wrapped by getHtml into a full document and loaded with the asset folder as base URL, so
 * relative references in the head resolve against bundled assets. initContent relies on
 * onCreateView having inflated thelayout first.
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

public class DidYouKnow_1 extends  Fragment{
	private LinearLayout thelayout;
	private TextView shortDescription;
	private ImageView img;
	private WebView Description;
	/**
	 * Parsed by Html.fromHtml, so simple inline tags here would be rendered rather than shown as
	 * text.
	 */
	private String shortDes = "Stimulating reflex points on the soles of your feet can make you healthier!";
	
	private String longDes ="Our feet are like the command center of the entire body with reflex points that correspond to various organs of the body. Each foot represents a vertical half of the body and all the organs found there. Frequent massage of these reflex points benefits the corresponding organs as it helps to relieve tension, encourage the positive flow of energy and put the body in balance, thus improving your overall well-being.";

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

	/**
	 * The head comes from a string resource via getString, so the fragment must be attached to an
	 * activity when this runs, as it is during onCreateView.
	 */
	private String getHtml(String Body) {
		return "<html><head>" + getString(R.string.html_head_en)
				+ "</head><body>" + Body + "</body></html>";
	}
	
	public void initContent() {
		img = (ImageView) thelayout.findViewById(R.id.picture_);
		img.setImageResource(R.drawable.didyouknow);
		
		shortDescription = (TextView) thelayout.findViewById(R.id.shortdescription);
		shortDescription.setText(Html.fromHtml(shortDes));
		shortDescription.setTypeface(FontManager.getInstance().font_bold);
		
		Description = (WebView) thelayout.findViewById(R.id.detail_Description);
		WebSettings settings = Description.getSettings();
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		settings.setLoadWithOverviewMode(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		Description.setInitialScale(0);
		Description.setVerticalScrollBarEnabled(true);
		Description.setHorizontalScrollBarEnabled(true);
		Description.setBackgroundColor(0x00000000);
		// A placeholder body is loaded first, then the UI thread is blocked for 200 ms, then the
		// real text replaces it with a second load.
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
