/*
 * Inflates the fragment_webpage layout and configures its WebView for fitted, non-zoomable display
 * with scroll bars and a transparent background. No page is loaded here, so anything shown must be
 * loaded into the view elsewhere.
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

import com.quaritec.usqueez.R;

public class fragment_webview extends Fragment
{
    private LinearLayout thelayout;
    private TextView shortDescription;
    private WebView Description;
    private ImageView img;

    @Override
    public View onCreateView(LayoutInflater lf,ViewGroup vg, Bundle savedInstanceState)
    {
        // A null container yields no view and leaves the WebView unconfigured.
        if(vg== null)
            return null;
        thelayout = (LinearLayout)lf.inflate(R.layout.fragment_webpage, vg, false);
        initContent();
        return thelayout;
    }

    public void initContent()
    {
        // The cast fails if the view with id webview_ is not a WebView.
        Description = (WebView) thelayout.findViewById(R.id.webview_);
        WebSettings set = Description.getSettings();
        set.setUseWideViewPort(true);
        set.setBuiltInZoomControls(false);
        set.setLoadWithOverviewMode(true);
        set.setRenderPriority(WebSettings.RenderPriority.HIGH);
        Description.setInitialScale(0);
        Description.setVerticalScrollBarEnabled(true);
        Description.setHorizontalScrollBarEnabled(true);
        Description.setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }

}
