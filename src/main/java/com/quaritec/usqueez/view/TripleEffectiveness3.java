/*
 * Shows the third page of the "triple effectiveness" screen with the same layout and flow as the
 * second page, but with its own badge number, picture and texts. onCreateView inflates the layout
 * and calls initContent, which fills the views, loads the HTML description and finally calls
 * adjustTopPadding. That method offsets the badge and right column once the top row has been
 * measured.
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

public class TripleEffectiveness3 extends Fragment
{
    private LinearLayout thelayout;

    private TextView shortDescription;
    private WebView Description;
    private TextView indicator;
    private ImageView img;

    private DisplayMetrics displaymetrics;

    /**
     * Html.fromHtml renders the <br> as a line break between the two words.
     */
    private String shortDes = "Vibration<br>massage";
    private String longDes = "Stimulates blood circulation to encourage higher efficiency of the body's natural detoxification process and penetrates deep into the muscle layers to ease tension and fatigue.";

    @Override
    public View onCreateView(LayoutInflater lf,ViewGroup vg, Bundle savedInstanceState)
    {
        // Returning null skips inflation, so initContent is never called and the fields remain
        // unset.
        if(vg== null)
            return null;
        thelayout = (LinearLayout)lf.inflate(R.layout.tripleeffectivess, vg, false);
        initContent();
        return thelayout;
    }

    private String getHtml(String Body)
    {
        // Body is concatenated raw between the body tags, so HTML inside it is interpreted, not
        // shown as text.
        return "<html><head>"+getString(R.string.html_head_en)+"</head><body>"+Body+"</body></html>";
    }

    private void adjustTopPadding()
    {
        final ViewTreeObserver tmpObserver = thelayout.findViewById(R.id.tripleeffectivess_toplayout).getViewTreeObserver();
        tmpObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A zero width means the row is not measured yet; the listener stays registered
                // and repeats this on every later layout.
                if ( thelayout.findViewById(R.id.tripleeffectivess_toplayout).getWidth() > 0 )
                {
                    // For example, a 260 px tall row and a 180 px wide picture give (260 - 180) /
                    // 2 = 40 px.
                    int v = (thelayout.findViewById(R.id.tripleeffectivess_toplayout).getHeight() - img.getWidth()) / 2;
                    thelayout.findViewById(R.id.tripleeffectivess_number).setPadding(
                            thelayout.findViewById(R.id.tripleeffectivess_number).getPaddingLeft(),
                            v,
                            thelayout.findViewById(R.id.tripleeffectivess_number).getPaddingRight(),
                            thelayout.findViewById(R.id.tripleeffectivess_number).getPaddingBottom());

                    // Adds 10dp on top of v, so the right column starts a little lower than the
                    // badge.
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
        // The badge text is fixed per page class; this one is the third.
        indicator.setText("3");
        indicator.setTypeface(FontManager.getInstance().font_bold);

        img = (ImageView) thelayout.findViewById(R.id.picture_tripleefeectivess);
        img.setImageResource(R.drawable.triple_effectiveness_3);

        shortDescription = (TextView) thelayout.findViewById(R.id.short_Description_tripleefeectivess);
        shortDescription.setText(Html.fromHtml(shortDes));
        shortDescription.setTypeface(FontManager.getInstance().font_bold);

        Description = (WebView) thelayout.findViewById(R.id.detail_Description_tripleefeectivess);
        WebSettings set = Description.getSettings();
        set.setUseWideViewPort(true);
        set.setBuiltInZoomControls(false);
        set.setLoadWithOverviewMode(true);
        set.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Scale 0 leaves the initial zoom to the WebView, which with overview mode fits the
        // content to the view width.
        Description.setInitialScale(0);
        Description.setVerticalScrollBarEnabled(true);
        Description.setHorizontalScrollBarEnabled(true);
        Description.setBackgroundColor(android.graphics.Color.TRANSPARENT);


        //load a placeholder page first
        Description.loadDataWithBaseURL("file:///android_asset/", getHtml("n/a"), "text/html", "utf-8", null);

        //and then reload the real content
        try {
            // The main thread sleeps 200 ms here; if it is interrupted, the stack trace is printed
            // and loading continues.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Description.loadDataWithBaseURL("file:///android_asset/", getHtml(longDes), "text/html", "utf-8", null);

        // img must be set before this call because onGlobalLayout reads img.getWidth().
        adjustTopPadding();
    }
}
