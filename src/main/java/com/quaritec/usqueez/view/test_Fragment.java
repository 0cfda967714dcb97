/*
 * Inflates the triple_effectivess layout but fills nothing itself; initContent(String) writes the
 * given text into textView1. It is callable only after onCreateView has set thelayout.
 */
package com.quaritec.usqueez.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaritec.usqueez.R;

public class test_Fragment extends Fragment
{
    private LinearLayout thelayout;

    private TextView textview1;

    @Override
    public View onCreateView(LayoutInflater lf,ViewGroup vg, Bundle savedInstanceState)
    {
        // If this branch returns, thelayout stays null and a later initContent call throws.
        if(vg== null)
            return null;
        thelayout = (LinearLayout)lf.inflate(R.layout.triple_effectivess, vg, false);
        return thelayout;
    }

    public void initContent(String Str_)
    {

      textview1 = (TextView) thelayout.findViewById(R.id.textView1);
      textview1.setText(Str_);
    }


}
