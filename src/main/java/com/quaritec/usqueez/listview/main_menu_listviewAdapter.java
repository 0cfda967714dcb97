/*
 * Backs a menu ListView with one row per title. getView inflates the row layout only when no view
 * is recycled. It then binds the title in the shared bold font and either sets the picture at the
 * same index or hides the image.
 */
package com.quaritec.usqueez.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaritec.usqueez.FontManager;
import com.quaritec.usqueez.R;

/**
 * Menu rows of a picture and a title; titles and pictures are index-aligned. Without pictures the
 * rows hold the title alone.
 */
public class main_menu_listviewAdapter extends BaseAdapter {
	private final Context context;
	private final String[] titles;
	private final int[] pictures;

	public main_menu_listviewAdapter(Context context, String[] titles, int[] pictures) {
		this.context = context;
		// The arrays are stored as given, not copied.
		this.titles = titles;
		this.pictures = pictures;
	}

	@Override
	public int getCount() {
		// The count follows titles, so pictures, when given, must be at least as long.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the title; the id is the position.
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, and only their title and picture are rebound.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem, parent, false);
		TextView title = (TextView) convertView.findViewById(R.id.listitem_title);
		title.setText(titles[position]);
		// FontManager.getInstance() supplies the font on every bind.
		title.setTypeface(FontManager.getInstance().font_bold);
		ImageView picture = (ImageView) convertView.findViewById(R.id.listitem_image);
		if (pictures == null) {
			picture.setVisibility(View.GONE);
		} else {
			picture.setImageResource(pictures[position]);
		}
		return convertView;
	}
}
