/*
 * Adds nothing to Gallery; its only constructor is the (Context, AttributeSet) form that layout
 * inflation calls.
 */
package com.quaritec.usqueez;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The Gallery that the gallery and hot products layouts hold.
 */
public class apptaskGallery extends Gallery {
	public apptaskGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
