/*
 * Fills the about page with white version and credit text in the shared fonts and turns the top
 * bar's back button on. setupTopBarListener has to be called before the view is created, because
 * initContent calls the listener without a null check.
 */
package com.quaritec.usqueez.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaritec.usqueez.FontManager;
import com.quaritec.usqueez.R;
import com.quaritec.usqueez.topbarListener;

public class uSqueezAbout extends Fragment
{
    private LinearLayout thelayout;

    private TextView mainTextView;
    private TextView OsimURL;
    private TextView tv_version;

    /**
     * Null until setupTopBarListener runs; initContent dereferences it directly.
     */
    private topbarListener mTopBarListener = null;

    @Override
    public View onCreateView(LayoutInflater lf,ViewGroup vg, Bundle savedInstanceState)
    {
        // No container means no view, and backbutton_onOff is not called.
        if(vg== null)
            return null;
        thelayout = (LinearLayout)lf.inflate(R.layout.version_page, vg, false);
        initContent();
        return thelayout;
    }

    public void setupTopBarListener(topbarListener _mTopBarListener)
    {
        this.mTopBarListener = _mTopBarListener;
    }

    public void initContent()
    {
        tv_version = (TextView) thelayout.findViewById(R.id.tv_version);
        tv_version.setTextColor(android.graphics.Color.WHITE);
        tv_version.setTypeface(FontManager.getInstance().font_normal);
        // The label and number strings are joined directly, so any separator must be part of the
        // resources.
        tv_version.setText(getString(R.string.version)+getString(R.string.version_number));

        mainTextView = (TextView) thelayout.findViewById(R.id.textView1);
        mainTextView.setTypeface(FontManager.getInstance().font_normal);
        mainTextView.setTextColor(android.graphics.Color.WHITE);
        mainTextView.setText(getString(R.string.developed_by)+getString(R.string.copyright));
        OsimURL = (TextView) thelayout.findViewById(R.id.textView2);
        OsimURL.setTypeface(FontManager.getInstance().font_bold);
        OsimURL.setTextColor(android.graphics.Color.WHITE);
        OsimURL.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
            }
        });

        // Passing 1 to the top bar listener; throws NullPointerException if no listener was set.
        mTopBarListener.backbutton_onOff(1);
    }
}
