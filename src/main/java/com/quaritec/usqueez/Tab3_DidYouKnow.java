/*
 * Shows a titled pager of two tip pages with a count indicator under it, inside the
 * viewpager_layout layout. onCreateView inflates the layout and calls initialisePaging, which
 * finds the title and pager, has initFragmentPage build a fresh page list and adapter, then adds a
 * CountIndicatorView whose selection follows the pager. setupTopBarListener must be called before
 * the view is created, because initialisePaging ends by calling that listener. onDetach drops the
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

import com.quaritec.usqueez.view.DidYouKnow_1;
import com.quaritec.usqueez.view.DidYouKnow_2;

import java.util.List;
import java.util.Vector;

public class Tab3_DidYouKnow extends Fragment {

	/**
	 * Page fragments shown by the pager; the adapter keeps a reference to this same list, so
	 * clearing it also changes what the adapter reports.
	 */
	private List<Fragment> fragments;
	private PagerAdapter mPagerAdapter;
	private ViewPager pager;
	private CountIndicatorView indicator;
	private TextView title;
	private LinearLayout thelayout;
	private topbarListener mTopBarListener;



	public class PagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragments;

		public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		/**
		 * Because every page is reported as gone, each notifyDataSetChanged makes the pager
		 * discard its pages and ask getItem again, so a newly built list takes effect at once.
		 */
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes it possible to reload the PagerAdapter
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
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


	@Override
	public void onDetach()
	{
		super.onDetach();

		this.title = null;
		this.indicator = null;
		if(fragments!=null){
			fragments.clear();	
			fragments = null;
		}
	}  


	public void setupTopBarListener(topbarListener _mTopBarListener)
	{
		this.mTopBarListener = _mTopBarListener;
	}

	/**
	 * Rebuilds the page list from scratch and attaches a new adapter; pager must already be set,
	 * which is why initialisePaging finds it before calling this. Calling it again discards the
	 * old pages and recreates both list and adapter.
	 */
	public void initFragmentPage(){
		if(fragments!=null){
			Log.d("Tab3Fragment", "fragments.size()=" + fragments.size());
			fragments.clear();	
			fragments = null;
		}
		if(fragments == null)
			fragments = new Vector<Fragment>();

		fragments.add(Fragment.instantiate(getActivity(),DidYouKnow_1.class.getName()));
		fragments.add(Fragment.instantiate(getActivity(),DidYouKnow_2.class.getName()));

		this.mPagerAdapter = new PagerAdapter(getFragmentManager(),fragments);
		this.pager.setAdapter(this.mPagerAdapter);
		this.mPagerAdapter.notifyDataSetChanged();
	}

	private void initialisePaging(){

		this.title = (TextView) this.thelayout.findViewById(R.id.ViewPager_Title);
		this.title.setText("Did you know?");
		this.title.setTypeface(FontManager.getInstance().font_bold);

		this.pager=(ViewPager) this.thelayout.findViewById(R.id.viewpager);
		
		initFragmentPage();
		
		this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				 
				// indicator is read when a page is selected, not when the listener is made, so it
				// refers to the view created just below.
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

		// Sized from the adapter, so with two pages the indicator shows two items; this relies on
		// the adapter already attached by initFragmentPage.
		this.indicator.setNumberOfItems(this.pager.getAdapter().getCount());

		mTopBarListener.backbutton_onOff(1);
	}


}
