/*
 * Shows the second page of a three-part "triple effectiveness" screen by filling a shared layout
 * with a number badge, a picture, a bold short caption and a transparent WebView holding the long
 * text. onCreateView inflates the layout and then calls initContent, which must run after
 * thelayout is set because every view lookup goes through it. initContent ends by calling
 * adjustTopPadding, which waits for layout and then pushes the badge and right column down by a
 * computed offset.
 */
package com.quaritec.usqueez.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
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

public class TripleEffectiveness2 extends Fragment
{
    private LinearLayout thelayout;
    private TextView shortDescription;
    private WebView Description;
    private TextView indicator;
    private ImageView img;

    private DisplayMetrics displaymetrics;

    /**
     * The <br> tags become line breaks once Html.fromHtml turns this into styled text.
     */
    private String shortDes = "Roller<br>reflexology<br>massage";
    private String longDes = "Activating the vital reflex points on the soles of your feet. It is programmed to complement the squeeze massage for an indulgent and health-yielding reflexology massage.";

    @Override
    public View onCreateView(LayoutInflater lf,ViewGroup vg, Bundle savedInstanceState)
    {
        // With no container, no view is built, initContent never runs and every view field stays
        // null.
        if(vg== null)
            return null;
        // attachToRoot is false because the fragment manager adds the returned view itself.
        thelayout = (LinearLayout)lf.inflate(R.layout.tripleeffectivess, vg, false);
        initContent();
        return thelayout;
    }

    private String getHtml(String Body)
    {
        // The head markup comes from a string resource, so getString needs the fragment attached,
        // which holds inside onCreateView; Body is inserted unescaped, so any markup in it is
        // rendered.
        return "<html><head>"+getString(R.string.html_head_en)+"</head><body>"+Body+"</body></html>";
    }

    private void adjustTopPadding()
    {
        final ViewTreeObserver tmpObserver = thelayout.findViewById(R.id.tripleeffectivess_toplayout).getViewTreeObserver();
        tmpObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                // The listener fires on every layout pass and is never removed; before the first
                // measure the width is 0, so that pass is skipped and the padding is recomputed on
                // each later one.
                if ( thelayout.findViewById(R.id.tripleeffectivess_toplayout).getWidth() > 0 )
                {
                    // Half the gap between the top row's height and the picture's width, e.g.
                    // height 300 and width 200 give v = 50.
                    int v = (thelayout.findViewById(R.id.tripleeffectivess_toplayout).getHeight() - img.getWidth()) / 2;
                    thelayout.findViewById(R.id.tripleeffectivess_number).setPadding(
                            thelayout.findViewById(R.id.tripleeffectivess_number).getPaddingLeft(),
                            v,
                            thelayout.findViewById(R.id.tripleeffectivess_number).getPaddingRight(),
                            thelayout.findViewById(R.id.tripleeffectivess_number).getPaddingBottom());

                    // The right column gets the same offset plus 10dp, converted to pixels with
                    // the shared display metrics, e.g. 50 + 20 = 70 px at density 2.
                    thelayout.findViewById(R.id.tripleefectivess_top_rightlayout).setPadding(
                            thelayout.findViewById(R.id.tripleefectivess_top_rightlayout).getPaddingLeft(),
                            v+(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, usqueezConfig.displaymetrics),
                            thelayout.findViewById(R.id.tripleefectivess_top_rightlayout).getPaddingRight(),
                            thelayout.findViewById(R.id.tripleefectivess_top_rightlayout).getPaddingBottom());
                }
            }
        });
    }

    public void initContent()
    {
        indicator = (TextView) thelayout.findViewById(R.id.tripleeffectivess_number);
        // Hard-coded page number; the sibling page sets "3" on the same layout.
        indicator.setText("2");
        indicator.setTypeface(FontManager.getInstance().font_bold);

        img = (ImageView) thelayout.findViewById(R.id.picture_tripleefeectivess);
        img.setImageResource(R.drawable.triple_effectiveness_2);

        shortDescription = (TextView) thelayout.findViewById(R.id.short_Description_tripleefeectivess);
        shortDescription.setText(Html.fromHtml(shortDes));
        shortDescription.setTypeface(FontManager.getInstance().font_bold);


        Description = (WebView) thelayout.findViewById(R.id.detail_Description_tripleefeectivess);
        WebSettings set = Description.getSettings();
        // Wide viewport with overview mode and initial scale 0 lets the WebView fit the page width
        // without zoom controls.
        set.setUseWideViewPort(true);
        set.setBuiltInZoomControls(false);
        set.setLoadWithOverviewMode(true);
        set.setRenderPriority(WebSettings.RenderPriority.HIGH);
        Description.setInitialScale(0);
        Description.setVerticalScrollBarEnabled(true);
        Description.setHorizontalScrollBarEnabled(true);
        // Transparent so the layout's own background shows behind the text.
        Description.setBackgroundColor(android.graphics.Color.TRANSPARENT);


        //load a placeholder page first
        Description.loadDataWithBaseURL("file:///android_asset/", getHtml("n/a"), "text/html", "utf-8", null);

        //and then reload the real content
        try {
            // Blocks the calling thread for 200 ms between the placeholder and the real load; an
            // interrupt is only logged and the second load still runs.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Description.loadDataWithBaseURL("file:///android_asset/", getHtml(longDes), "text/html", "utf-8", null);

        // Registered last so img is already assigned when the listener reads its width.
        adjustTopPadding();
    }
}
