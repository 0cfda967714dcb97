/*
 * Shows a list of health tips and sends the user to a detail screen by name when a row is tapped.
 * onCreateView inflates the layout, setup finds the views and registers this fragment as the row
 * click listener, and action fills the list from usqueezConfig's tips and pictures. Both listeners
 * are called without null checks, so setupTopBarListener must run before the view is created and
 * setup_OnFragmentChangeListener before any row is tapped. reChecking resets the top bar from the
 * shared uSqueezModel state, and backaction ends the activity held in uSqueezAPI._act.
 */
package com.quaritec.usqueez;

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
import android.widget.ViewFlipper;

import com.quaritec.usqueez.listview.main_menu_listviewAdapter;
import com.lantaza.android.uSqueezLibrary.uSqueezModel;

/**
 * Implements the row click callback itself, so taps on the list arrive at onItemClick below.
 */
public class tab3Fragment extends Fragment implements
		android.widget.AdapterView.OnItemClickListener {

	private LinearLayout thelayout;
	private ListView lview;
	private main_menu_listviewAdapter lviewAdapter;
	private ViewFlipper mViewFlipper;
	private topbarListener mTopBarListener = null; // Define the Listener

	private OnFragmentChangeListener _OnFragmentChangeListener = null;
	private TextView ll1_title;

	public void setupTopBarListener(topbarListener _mTopBarListener) {
		mTopBarListener = _mTopBarListener;
	}

	public void setup_OnFragmentChangeListener(
			OnFragmentChangeListener __OnFragmentChangeListener) {
		_OnFragmentChangeListener = __OnFragmentChangeListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the fragment gets no view, and no listener call is made; otherwise
		// mTopBarListener must already be set.
		if (container == null) {
			return null;
		} else {
			mTopBarListener.backbutton_onOff(0);

			thelayout = (LinearLayout) inflater.inflate(R.layout.tab3,
					container, false);

			// setup must run before action, because action sets the adapter on the lview that
			// setup looks up.
			setup();

			action();

			return thelayout;
		}
	}

	private void setup() {

		lview = ((ListView) thelayout.findViewById(R.id.main_menu_listview));
		lview.setOnItemClickListener(this);

		mViewFlipper = (ViewFlipper) thelayout.findViewById(R.id.flipper);
		ll1_title = (TextView) thelayout.findViewById(R.id.ll1_title);
		ll1_title.setTypeface(FontManager.getInstance().font_bold);

	}

	private void action() {
		lviewAdapter = new main_menu_listviewAdapter(getActivity(),
				usqueezConfig.getHealthTips(), usqueezConfig.getHealthTipsPic());
		lview.setAdapter(lviewAdapter);

	}

	public void backaction() {

		// Finishes the activity only while the flipper shows its first child; on any other child
		// the call does nothing. It needs mViewFlipper from setup and a non-null uSqueezAPI._act.
		if (mViewFlipper.getDisplayedChild() == 0) {
			uSqueezAPI._act.finish();
		}
	}

	public void reChecking() {

		Log.d("tag3", "rechecking again");
		mTopBarListener.backbutton_onOff(0);

		// && binds tighter than ||, so the stop button gets 1 when no program runs but vibration
		// is non-zero, or when any program mode is above 0. For example, mode 0 with vibration 3
		// turns it on, while mode 0 with vibration 0 makes no stop button call.
		if (uSqueezModel._AutoProgMode == 0 && uSqueezModel._Vibration != 0
				|| uSqueezModel._AutoProgMode > 0) {
			mTopBarListener.stopbutton_onOff(1);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The back button gets 1 for every tapped row, including positions that match no branch
		// below.
		mTopBarListener.backbutton_onOff(1);
		//
		if (position == 2) {
			_OnFragmentChangeListener
					.onFragmentChanged("DidYouKnow");
		}
		//
		if (position == 1) {
			_OnFragmentChangeListener
					.onFragmentChanged("BenefitsOfLegMassage");
		}
		//
		if (position == 0) {
			_OnFragmentChangeListener
					.onFragmentChanged("TripleEffectiveness");
		}

	}

}
