/*
 * Shows a fixed "More" menu and reports a destination name to the fragment change listener when a
 * row is tapped. onCreateView inflates the layout, and setup finds the list, registers this
 * fragment as its click listener, builds the adapter from MoreList and sets the bold title. As in
 * the health tips tab, the top bar listener must be set before the view is created and the
 * fragment change listener before any tap, since neither is null checked. reChecking resets the
 * top bar buttons from the shared uSqueezModel state.
 */
package com.quaritec.usqueez;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaritec.usqueez.listview.main_menu_2_listviewAdapter;
import com.lantaza.android.uSqueezLibrary.uSqueezModel;

public class tab4Fragment extends Fragment implements
		android.widget.AdapterView.OnItemClickListener {

	private LinearLayout thelayout;
	private ListView lview;
	private main_menu_2_listviewAdapter lviewAdapter;
	private topbarListener mTopBarListener = null; // Define the Listener

	private OnFragmentChangeListener _OnFragmentChangeListener = null;
	private TextView ll1_title;

	/**
	 * onItemClick maps rows by index, so reordering these names also changes which screen each row
	 * opens.
	 */
	private final String[] MoreList = new String[] { "Gallery",
			"Hot products", "About" };

	public void setupTopBarListener(topbarListener _mTopBarListener) {
		mTopBarListener = _mTopBarListener;
	}

	public void setup_OnFragmentChangeListener(
			OnFragmentChangeListener __OnFragmentChangeListener) {
		_OnFragmentChangeListener = __OnFragmentChangeListener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container no view is made; otherwise mTopBarListener must already be assigned.
		if (container == null) {
			return null;
		} else {
			mTopBarListener.backbutton_onOff(0);

			thelayout = (LinearLayout) inflater.inflate(R.layout.tab4,
					container, false);

			setup();

			return thelayout;
		}
	}

	private void setup() {

		lview = ((ListView) thelayout.findViewById(R.id.main_menu_listview));
		lview.setOnItemClickListener(this);

		// The adapter reads its rows from MoreList, and the title is set in code rather than in
		// the layout.
		lviewAdapter = new main_menu_2_listviewAdapter(getActivity(),
				MoreList);

		ll1_title = (TextView) thelayout.findViewById(R.id.ll1_title);
		ll1_title.setTypeface(FontManager.getInstance().font_bold);
		ll1_title.setText("More");
		lview.setAdapter(lviewAdapter);

	}

	public void reChecking() {

		Log.d("tag4", "rechecking again");
		mTopBarListener.backbutton_onOff(0);

		// With mode 0 and vibration 2 the stop button gets 1; with mode 0 and vibration 0 no stop
		// button call is made.
		if (uSqueezModel._AutoProgMode == 0 && uSqueezModel._Vibration != 0
				|| uSqueezModel._AutoProgMode > 0) {
			mTopBarListener.stopbutton_onOff(1);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any position other than 0 or 1, such as 2, falls through to About.
		if (position == 0) {
			_OnFragmentChangeListener
					.onFragmentChanged("Gallery");
		} else if (position == 1) {
			_OnFragmentChangeListener
					.onFragmentChanged("HotProducts");
		} else {
			_OnFragmentChangeListener.onFragmentChanged("About");
		}
	}
}
