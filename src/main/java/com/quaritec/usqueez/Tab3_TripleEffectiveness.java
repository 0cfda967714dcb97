/*
 * Shows a titled pager of three effectiveness pages with a count indicator under it, using the
 * viewpager_layout layout. onCreateView inflates the layout and runs initialisePaging, which
 * builds the page list, attaches an adapter that reads that list straight from the enclosing
 * fragment, wires page changes to a CountIndicatorView and finally calls the top-bar listener.
 * setupTopBarListener therefore has to run before the view is created. onDetach releases the
 * title, the indicator and the page list.
 */
package com.quaritec.usqueez;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaritec.usqueez.view.TripleEffectiveness1;
import com.quaritec.usqueez.view.TripleEffectiveness2;
import com.quaritec.usqueez.view.TripleEffectiveness3;

import java.util.List;
import java.util.Vector;

public class Tab3_TripleEffectiveness extends Fragment{
	
	private List<Fragment> fragments;
	private PagerAdapter mPagerAdapter;
	private ViewPager pager;
	private CountIndicatorView indicator;
	
	private TextView title;
	private LinearLayout thelayout;
	
	/**
	 * Reads the enclosing fragment's fragments field on every call instead of holding its own
	 * list, so whatever list is assigned there is what the pager sees.
	 */
	public class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
			 
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes it possible to reload the PagerAdapter
			return POSITION_NONE;
		}
		
		@Override
		public Fragment getItem(int position) {
			return (Fragment) fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			// No containing frame, so there is no view hierarchy to create.
			return null;
		}

		thelayout = (LinearLayout)inflater.inflate(R.layout.viewpager_layout, container, false);

		initialisePaging();

		return thelayout;
	}


	private topbarListener mTopBarListener;
	public void setupTopBarListener(topbarListener _mTopBarListener)
	{
		this.mTopBarListener = _mTopBarListener;
	}
	
	private void initialisePaging() {

		this.title = (TextView) this.thelayout.findViewById(R.id.ViewPager_Title);
		this.title.setText("Triple effectiveness");
		this.title.setTypeface(FontManager.getInstance().font_bold);

		// Each view creation starts from a new list: any previous pages are cleared and the field
		// replaced, then three pages are added in the order they are shown.
		if(fragments!=null){
			Log.d("Tab3Fragment", "fragments.size()=" + fragments.size());
			fragments.clear();	
			fragments = null;
		}
		
		if(fragments == null) 
			fragments = new Vector<Fragment>();

		fragments.add(Fragment.instantiate(getActivity(),TripleEffectiveness1.class.getName()));
		fragments.add(Fragment.instantiate(getActivity(),TripleEffectiveness2.class.getName()));
		fragments.add(Fragment.instantiate(getActivity(),TripleEffectiveness3.class.getName()));
		
		this.mPagerAdapter = new PagerAdapter(getFragmentManager());
		this.pager=(ViewPager) this.thelayout.findViewById(R.id.viewpager);
		this.pager.setAdapter(this.mPagerAdapter);
		// The adapter reports every position as gone, so this refresh makes the pager reload all
		// pages from the new list.
		this.mPagerAdapter.notifyDataSetChanged();
		this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				 
				// indicator is read only when a page is selected, so it refers to the view created
				// just below.
				indicator.setNumberSelected(position);
			}
			
		});

		this.indicator = new CountIndicatorView(getActivity());

		this.indicator.setNumberSelected(0);
		this.indicator.setItemSpacing(20);
		this.indicator.setPadding(5, 5, 5, 5);
		LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.gravity = Gravity.CENTER;
		this.indicator.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout viewLayout = (LinearLayout) this.thelayout
				.findViewById(R.id.IndicatorLinearLayout);
		viewLayout.addView(this.indicator, rl);

		// Called after the adapter is attached; with three pages the indicator gets three items.
		this.indicator.setNumberOfItems(this.pager.getAdapter().getCount());
		
		mTopBarListener.backbutton_onOff(1);
		
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		this.title = null;
		this.indicator = null;
		// Clearing empties the list the adapter reads, and setting the field to null lets
		// initialisePaging start from a fresh list next time.
		if(fragments!=null){
			fragments.clear();	
			fragments = null;
		}
	}  
}
