/*
 * Passes null pictures to main_menu_listviewAdapter, so every row hides its image view.
 */
package com.quaritec.usqueez.listview;

import android.content.Context;

/**
 * Menu rows that hold a title alone.
 */
public class main_menu_2_listviewAdapter extends main_menu_listviewAdapter {
	public main_menu_2_listviewAdapter(Context context, String[] titles) {
		super(context, titles, null);
	}
}
