/*
 * Keeps one shared pair of asset typefaces, bold and normal; call setupFont with an activity
 * before reading them, since both stay null until then.
 */
package com.quaritec.usqueez;

import android.app.Activity;
import android.graphics.Typeface;

public class FontManager {
	
	public static FontManager _FontManager = null;
	
	public static FontManager getInstance(){
		
		// Created on the first call, then reused.
		if(_FontManager == null){
			_FontManager = new FontManager();
		}
		
		return _FontManager;
	}
	
	public Typeface font_bold = null;
	public Typeface font_normal = null;
	
	public void setupFont(Activity activity){
		 font_bold = Typeface.createFromAsset(activity.getAssets(), "FSAlbert-Bold.otf");
		 font_normal = Typeface.createFromAsset(activity.getAssets(), "FSAlbert.otf");
	}

}
