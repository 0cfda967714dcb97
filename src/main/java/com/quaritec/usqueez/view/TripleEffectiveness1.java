/*
 * A fragment that shows the first "triple effectiveness" panel: the number 1, a picture, a bold
 * headline parsed from HTML, and a WebView description wrapped by getHtml and loaded against the
 * asset folder. After the content is set, adjustTopPadding registers a layout listener. Once the
 * top layout has real sizes, the listener shifts the number and the right-hand column down by half
 * the gap between the top layout's height and the image's width. initContent needs thelayout from
 * onCreateView, and getHtml needs the fragment attached for getString.
 */
package com.quaritec.usqueez.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaritec.usqueez.FontManager;
import com.quaritec.usqueez.R;
import com.quaritec.usqueez.usqueezConfig;

public class TripleEffectiveness1 extends Fragment {
	private LinearLayout thelayout;
	private TextView shortDescription;
	private TextView indicator;
	private ImageView img;
	private WebView Description;
	/**
	 * The <br> tags are turned into line breaks by Html.fromHtml, so the headline shows on three
	 * lines.
	 */
	private String shortDes = "Wrap-around<br>" +
			"power squeeze<br>massage";
	
	private String longDes ="The full coverage kneading discs deliver extra feel-good squeeze to alleviate muscle aches and strains, providing instant relief for your legs.";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		thelayout = (LinearLayout) inflater.inflate(R.layout.tripleeffectivess,
				container, false);
		initContent();

		return thelayout;
	}

	private String getHtml(String Body) {
		return "<html><head>" + getString(R.string.html_head_en)
				+ "</head><body>" + Body + "</body></html>";
	}
	/**
	 * The listener stays registered, so the padding is recomputed on every global layout pass of
	 * the top layout rather than once. Only the top padding changes; the left, right and bottom
	 * padding are read back and kept.
	 */
	private void adjustTopPadding(){
		thelayout.findViewById(R.id.tripleeffectivess_toplayout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	
                // gets called after layout has been done, when the sizes are known

            	if(thelayout.findViewById(R.id.tripleeffectivess_toplayout).getWidth()>0){
            		// Half the difference between the top layout's height and the image's width;
            		// for example, a height of 300 px and an image width of 200 px give image_top
            		// = 50.
            		int image_top=(thelayout.findViewById(R.id.tripleeffectivess_toplayout).getHeight()-img.getWidth())/2;
            		thelayout.findViewById(R.id.tripleeffectivess_number).setPadding(thelayout.findViewById(R.id.tripleeffectivess_number).getPaddingLeft(), image_top, thelayout.findViewById(R.id.tripleeffectivess_number).getPaddingRight(), thelayout.findViewById(R.id.tripleeffectivess_number).getPaddingBottom());
            		// The right column gets image_top plus 10 dp converted to pixels with
            		// usqueezConfig.displaymetrics; at a density of 2.0 and image_top 50, that is
            		// 50 + 20 = 70 px.
            		thelayout.findViewById(R.id.tripleefectivess_top_rightlayout).setPadding(thelayout.findViewById(R.id.tripleefectivess_top_rightlayout).getPaddingLeft(), image_top+(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, usqueezConfig.displaymetrics), thelayout.findViewById(R.id.tripleefectivess_top_rightlayout).getPaddingRight(), thelayout.findViewById(R.id.tripleefectivess_top_rightlayout).getPaddingBottom());
            	}
            }                 
		
		});
		
	}
	public void initContent() {
		indicator=(TextView) thelayout.findViewById(R.id.tripleeffectivess_number);
		// The panel number shown beside the picture.
		indicator.setText("1");
		indicator.setTypeface(FontManager.getInstance().font_bold);
		img = (ImageView) thelayout.findViewById(R.id.picture_tripleefeectivess);
		img.setImageResource(R.drawable.triple_effectiveness_1);
		
		shortDescription = (TextView) thelayout.findViewById(R.id.short_Description_tripleefeectivess);
		shortDescription.setText(Html.fromHtml(shortDes));
		shortDescription.setTypeface(FontManager.getInstance().font_bold);
		
		Description = (WebView) thelayout.findViewById(R.id.detail_Description_tripleefeectivess);
		WebSettings settings = Description.getSettings();
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		settings.setLoadWithOverviewMode(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		Description.setInitialScale(0);
		Description.setVerticalScrollBarEnabled(true);
		Description.setHorizontalScrollBarEnabled(true);
		Description.setBackgroundColor(0x00000000);
		// A placeholder body is loaded, the UI thread is blocked for 200 ms, and then the real
		// description replaces it.
		Description.loadDataWithBaseURL("file:///android_asset/",
				getHtml("n/a"), "text/html", "utf-8", null);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Description.loadDataWithBaseURL("file:///android_asset/",
				getHtml(longDes), "text/html", "utf-8", null);
		// Only registers the listener; the padding is applied later, on a layout pass after the
		// content above is in place.
		adjustTopPadding();
	}
	
}
