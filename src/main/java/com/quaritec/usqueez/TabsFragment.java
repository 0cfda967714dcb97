/*
 * Hosts a four-tab TabHost and fills each tab's content slot on demand with a child fragment,
 * stored in the fragment manager under the tab's name. Tabs three and four can also swap in named
 * sub-screens, which Tab3currentFragment and Tab4currentFragment record so that tab switches and
 * back presses can restore or leave them. The shared back button, stop button and status bar views
 * are published through static fields on usqueezConfig, and this fragment registers as
 * uSqueezAPI's listener; takeAction then switches tabs, stops programs and updates the status bar
 * for each action code. A cursor image slides under the tabs on every tab change. The order of
 * calls matters: onAttach computes tab_width, onCreateView inflates mRoot, and onActivityCreated
 * needs both to build the tabs.
 */
package com.quaritec.usqueez;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebViewFragment;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.quaritec.usqueez.view.BenefitsOfLegMassage;
import com.quaritec.usqueez.view.HotProduct;
import com.quaritec.usqueez.view.uSqueezAbout;
import com.quaritec.usqueez.view.uSqueezGallery;
import com.lantaza.android.uSqueezLibrary.uSqueezModel;

import java.util.concurrent.TimeUnit;

public class TabsFragment extends Fragment implements uSqueezAPI_Listener, onBackPressedListener,OnFragmentChangeListener,TabHost.OnTabChangeListener,android.view.View.OnClickListener,topbarListener{
	
	/**
	 * The four tab names serve as TabHost tab tags, as the fragment-manager tags of each tab's
	 * fragment, and as the "own list" value of Tab3currentFragment and Tab4currentFragment. The
	 * six names below label sub-screens that replace the content of tab three or four.
	 */
	public static final String TAB_ONE ="Auto";
	public static final String TAB_TWO ="Manual";
	public static final String TAB_THREE ="HealthTips";
	public static final String TAB_FOUR ="More";
	public static final String Gallery ="Gallery";
	public static final String About ="About";
	public static final String HotProducts ="HotProducts";
	public static final String DidYouKnow = "DidYouKnow";
	public static final String BenefitsOfLegMassage = "BenefitsOfLegMassage";
	public static final String TripleEffectiveness = "TripleEffectiveness";

	//Fragment init
	private tab1Fragment tab1;
	/**
	 * updateTab sets these references when it creates a tab fragment, and onBackPressed also sets
	 * them for tabs three and four. When a fragment with the tab's tag already exists, updateTab
	 * calls reChecking on the field, so each field must stay in step with the fragment manager.
	 */
	private tab2Fragment tab2;
	private tab3Fragment tab3;
	private tab4Fragment tab4;
	/**
	 * These sub-screen references are set when a sub-screen is shown. removeUnReachableView sets
	 * them back to null on every tab change, back press, fragment change and low-memory callback.
	 */
	private uSqueezGallery tab4_gallery;
	private HotProduct tab4_HotProduct;
	private uSqueezAbout tab_about;
	private Tab3_DidYouKnow tab_Tab3_DidYouKnow;
	private BenefitsOfLegMassage tab_BenefitsOfLegMassage;
	private Tab3_TripleEffectiveness tab_Tab3_TripleEffectiveness;

	private WebViewFragment FWebview;
	
	private static final String TAG ="[] FragmentTabs []";
	private TabHost mTabHost;
	/**
	 * Names the screen filling tab three's slot. It equals TAB_THREE while the tab's own list is
	 * shown and holds a sub-screen name otherwise. onTabChanged uses it to restore that
	 * sub-screen, and onBackPressed uses it to decide whether to return to the list.
	 * Tab4currentFragment does the same for tab four.
	 */
	public String Tab3currentFragment = TAB_THREE;
	public String Tab4currentFragment = TAB_FOUR;
	/**
	 * Both arrays are indexed by tab position 0 to 3, the same index held in mCurrentTab, so each
	 * needs TAB_TOTAL entries.
	 */
	private int[] tabpic_off ={R.drawable.tab1_off,R.drawable.tab2_off,R.drawable.tab3_off,R.drawable.tab4_off};
	private int[] tabpic_on ={R.drawable.tab1,R.drawable.tab2,R.drawable.tab3,R.drawable.tab4};
	/**
	 * Starts at 0. onTabChanged updates it only after the previously selected tab's icon has been
	 * switched off.
	 */
	private int mCurrentTab;
	private View mRoot;
	public static final int TAB_TOTAL = 4;
	//Tab effect
	private ImageView mcursor;  
	/**
	 * Static, so one animation object is shared by every instance; updateCursor replaces it on
	 * each tab change.
	 */
	public static TranslateAnimation mcursor_movementAnimation=null;
	private int screen_width;
	/**
	 * Width of one tab slot in pixels; for example, a 1080-pixel screen gives 270.
	 */
	private int tab_width;
	//Status bar animation
	private  Animation StatusBarPushIn;
	private  Animation StatusBarPushOut;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This runs before onActivityCreated, which needs tab_width to place the cursor.
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		screen_width = display.getWidth(); 
		tab_width = screen_width / TAB_TOTAL; 
	}


	@Override
	public void onLowMemory () {
		super.onLowMemory();
		// Dropping the sub-screen references means later navigation builds new instances.
		removeUnReachableView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		try {
			// Unless the connection state equals 3 or debug mode is on, control returns to
			// USqueezAndroidActivity with FLAG_ACTIVITY_CLEAR_TOP and this activity finishes. The
			// view is still inflated and returned below, and any exception from the check is only
			// printed.
			if(uSqueezAPI.Connection!=3 && !usqueezConfig.DEBUG){
					Intent i = new Intent(getActivity(), USqueezAndroidActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					this.getActivity().finish();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		mRoot = null;
		mRoot=inflater.inflate(R.layout.tabs_fragment, null);
		return mRoot;
	}
	
	
	/**
	 * Loads the two status bar animations once; statusBar_auto plays them.
	 */
	private void setupStatusBarAnimation(){
		StatusBarPushOut = AnimationUtils.loadAnimation(getActivity(), R.anim.status_bar_pushout);
	    StatusBarPushIn = AnimationUtils.loadAnimation(getActivity(), R.anim.status_bar_pushin);
	    
	    StatusBarPushOut.setAnimationListener(new Animation.AnimationListener() {
			 @Override public void onAnimationEnd(Animation arg0) { }
			 @Override public void onAnimationRepeat(Animation arg0) {	}
			 // The bar is made visible as push-out starts, and push-in hides it only once it ends,
			 // so the bar stays visible while it moves in either direction.
			 @Override public void onAnimationStart(Animation arg0) {
				 usqueezConfig.statusBar.setVisibility(View.VISIBLE);
			 }
		 }
		);
	    StatusBarPushIn.setAnimationListener(new Animation.AnimationListener() {
			 @Override public void onAnimationEnd(Animation arg0) { 
				 usqueezConfig.statusBar.setVisibility(View.GONE);
			 }
			 @Override public void onAnimationRepeat(Animation arg0) {	}
			 @Override public void onAnimationStart(Animation arg0) {	}
		 }
		);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance and its fields across activity re-creation.
		setRetainInstance(true);
		mTabHost =(TabHost)mRoot.findViewById(android.R.id.tabhost);
		
		mcursor =(ImageView)mRoot.findViewById(R.id.cursor);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the cursor half a tab width from the left. updateCursor's offsets are relative to
		// this position, so each multiple of tab_width moves it by one tab.
		param.leftMargin = tab_width/2;
		mcursor.setLayoutParams(param);
		
		// The main activity receives this fragment's back handling, and the shared views are
		// stored in static usqueezConfig fields. These must be assigned before backbutton_onOff,
		// stopbutton_onOff and the status bar methods run, since each dereferences them.
		USqueezAndroidMainActivity.SetonBackPressedListener(TabsFragment.this);
		usqueezConfig.backbutton = (ImageView)mRoot.findViewById(R.id._backButton);
		usqueezConfig.stopbutton = (ImageView)mRoot.findViewById(R.id._stopbutton);
				
		// onClick tells the two buttons apart by these ids.
		usqueezConfig.backbutton.setId(5010);
		usqueezConfig.stopbutton.setId(1010);
		
		usqueezConfig.backbutton.setOnClickListener(this);
		usqueezConfig.stopbutton.setOnClickListener(this);
		
		
		usqueezConfig.statusBar = (RelativeLayout)mRoot.findViewById(R.id.status);
		usqueezConfig.statusText =(TextView)mRoot.findViewById(R.id.statusText);
		usqueezConfig.statusText.setTypeface(FontManager.getInstance().font_normal);
		ImageView _statusBg_bg = (ImageView)mRoot.findViewById(R.id.statusBackground);
		ImageView _statusbar_end_glowing =(ImageView)mRoot.findViewById(R.id.statusbar_end_glowing);
		_statusBg_bg.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.status_bar_bg));
		_statusbar_end_glowing.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.status_bar_glow));
		
		
		// Both buttons start hidden; checkTabBarStopControl and the tab paths show them when
		// needed.
		stopbutton_onOff(0);//default stopbutton is off
		backbutton_onOff(0);
		setupTabs();
		// newTab hides every highlight, so the selected tab's highlight is shown here.
		mTabHost.getTabWidget().getChildAt(mCurrentTab).findViewById(R.id.iconbackground).setVisibility(View.VISIBLE);
		// From here on, uSqueezAPI delivers takeAction calls to this fragment.
		uSqueezAPI._uSqueezAPI_Listener =TabsFragment.this;
		setupStatusBarAnimation();
		// The change listener is attached only after the tabs are added, so building them does not
		// run onTabChanged.
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setCurrentTab(mCurrentTab);

		// The first tab's content is loaded directly rather than through onTabChanged.
		updateTab(TAB_ONE, R.id.tab_1);
		
	}
	/**
	 * Only the first tab gets its "on" drawable, matching the initial mCurrentTab of 0. Each
	 * content id, R.id.tab_1 to tab_4, is also the container its fragment is placed into.
	 */
	private void setupTabs() {
		mTabHost.setup();
		mTabHost.addTab(newTab(TAB_ONE,  tabpic_on[0], R.id.tab_1, true));
		mTabHost.addTab(newTab(TAB_TWO,  tabpic_off[1], R.id.tab_2,  true));
		mTabHost.addTab(newTab(TAB_THREE,tabpic_off[2], R.id.tab_3,true));
		mTabHost.addTab(newTab(TAB_FOUR, tabpic_off[3], R.id.tab_4,true));
	}
	/**
	 * When hideLabel is true, the text label is hidden. The highlight background always starts hidden;
	 * onTabChanged shows it for the selected tab.
	 */
	private TabHost.TabSpec newTab(String tag, int drawableId, int tabContentId, boolean hideLabel) {
		Log.d(TAG, "buildTab(): tag=" + tag);
		// The tab widget is passed as the parent with attachToRoot false, so the indicator gets
		// layout parameters for that parent without being added to it.
		View indicator = LayoutInflater.from(getActivity()).inflate(R.layout.tab, (ViewGroup) mRoot.findViewById(android.R.id.tabs),false);
		if(hideLabel)indicator.findViewById(R.id.text).setVisibility(View.GONE);
		((ImageView)indicator.findViewById(R.id.iconpic)).setImageResource(drawableId);
		indicator.findViewById(R.id.iconbackground).setVisibility(View.GONE);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(indicator);
		tabSpec.setContent(tabContentId);
		return tabSpec;
	}
	

	/**
	 * Called by the tab three and tab four fragments when a sub-screen is chosen. Names match
	 * regardless of case, and an unknown name, or one whose tag is already in the fragment
	 * manager, changes nothing. Each match builds a new sub-screen, makes this fragment its top
	 * bar listener, places it in its tab's slot under its own name as tag, and records that name
	 * so the tab can restore it.
	 */
	@Override
	public void onFragmentChanged(String Fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		Log.d(TAG, "onFragementChanged(): Fragement=" + Fragment+", fm.findFragmentByTag(tabId) = "+fm.findFragmentByTag(Fragment) );		
		removeUnReachableView();
		if (fm.findFragmentByTag(Fragment) == null) {
			if(Fragment.equalsIgnoreCase(DidYouKnow)){
				tab_Tab3_DidYouKnow =new Tab3_DidYouKnow();
				tab_Tab3_DidYouKnow.setupTopBarListener(this);
				ft.replace(R.id.tab_3, tab_Tab3_DidYouKnow, DidYouKnow).commit();
				Tab3currentFragment = Fragment;
			}else if(Fragment.equalsIgnoreCase(BenefitsOfLegMassage)){
				tab_BenefitsOfLegMassage =new BenefitsOfLegMassage();
				tab_BenefitsOfLegMassage.setupTopBarListener(this);
				ft.replace(R.id.tab_3, tab_BenefitsOfLegMassage, BenefitsOfLegMassage).commit();
				Tab3currentFragment = Fragment;
			}else if(Fragment.equalsIgnoreCase(TripleEffectiveness)){
				tab_Tab3_TripleEffectiveness =new Tab3_TripleEffectiveness();
				tab_Tab3_TripleEffectiveness.setupTopBarListener(this);
				ft.replace(R.id.tab_3, tab_Tab3_TripleEffectiveness, TripleEffectiveness).commit();
				Tab3currentFragment = Fragment;
			}else if(Fragment.equalsIgnoreCase(Gallery)){
				tab4_gallery = new uSqueezGallery();
				tab4_gallery.setupTopBarListener(this);
				ft.replace(R.id.tab_4, tab4_gallery, Gallery).commit();
				Tab4currentFragment = Fragment;
			}else if(Fragment.equalsIgnoreCase(About)){
				tab_about = new uSqueezAbout();
				tab_about.setupTopBarListener(this);
				ft.replace(R.id.tab_4, tab_about, About).commit();
				Tab4currentFragment = Fragment;
			}else if(Fragment.equalsIgnoreCase(HotProducts)){
				tab4_HotProduct = new HotProduct ();
				tab4_HotProduct.setupTopBarListener(this);
				ft.replace(R.id.tab_4, tab4_HotProduct, HotProducts).commit();
				Tab4currentFragment = Fragment;
			}
		}	
		
	}
	/**
	 * Sets every sub-screen reference to null, so the next request for any sub-screen builds a new
	 * instance.
	 */
	private void removeUnReachableView(){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if(tab_Tab3_TripleEffectiveness !=null){
			ft.remove(tab_Tab3_TripleEffectiveness);
			tab_Tab3_TripleEffectiveness= null;
		}
		if(tab_BenefitsOfLegMassage !=null){
			ft.remove(tab_BenefitsOfLegMassage);
			tab_BenefitsOfLegMassage= null;
		}
		if(tab_Tab3_DidYouKnow!=null){
			ft.remove(tab_Tab3_DidYouKnow);
			tab_Tab3_DidYouKnow= null;
		}
		if(tab4_gallery!=null){
			ft.remove(tab4_gallery);
			tab4_gallery=null;
		}
		if(tab_about!=null){
			ft.remove(tab_about);
			tab_about=null;
		}
		if(tab4_HotProduct!=null){
			ft.remove(tab4_HotProduct);
			tab4_HotProduct=null;
		}
		
	}
	/**
	 * Restores the tab three sub-screen named by Tab3currentFragment and shows the back button.
	 * onTabChanged clears the references just before calling this, so on that path a new instance
	 * is built. An unrecognised name only shows the back button.
	 */
	private void upDateTab3(String Fragment){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		backbutton_onOff(1);
		if(Fragment.equalsIgnoreCase(DidYouKnow)){
				if(tab_Tab3_DidYouKnow ==null) tab_Tab3_DidYouKnow = new Tab3_DidYouKnow();
				tab_Tab3_DidYouKnow.setupTopBarListener(this);
				ft.replace(R.id.tab_3, tab_Tab3_DidYouKnow, DidYouKnow).commit();
				Tab3currentFragment = Fragment;
			
		}else if(Fragment.equalsIgnoreCase(BenefitsOfLegMassage)){
				if(tab_BenefitsOfLegMassage ==null) tab_BenefitsOfLegMassage= new BenefitsOfLegMassage();
				tab_BenefitsOfLegMassage.setupTopBarListener(this);
				ft.replace(R.id.tab_3, tab_BenefitsOfLegMassage, BenefitsOfLegMassage).commit();
				Tab3currentFragment = Fragment;
		}else if(Fragment.equalsIgnoreCase(TripleEffectiveness)){
				if(tab_Tab3_TripleEffectiveness ==null) tab_Tab3_TripleEffectiveness = new Tab3_TripleEffectiveness();
				tab_Tab3_TripleEffectiveness.setupTopBarListener(this);
				ft.replace(R.id.tab_3, tab_Tab3_TripleEffectiveness, TripleEffectiveness).commit();
				Tab3currentFragment = Fragment;
		}
	}
	/**
	 * Same as upDateTab3 for tab four, except that it always builds a new sub-screen instance.
	 */
	private void upDateTab4(String Fragment){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		backbutton_onOff(1);
		
		if(Fragment.equalsIgnoreCase(Gallery)){
			tab4_gallery = new uSqueezGallery();
			tab4_gallery.setupTopBarListener(this);
			ft.replace(R.id.tab_4, tab4_gallery, Gallery).commit();
			Tab4currentFragment = Fragment;
		}else if(Fragment.equalsIgnoreCase(About)){
			tab_about = new uSqueezAbout();
			tab_about.setupTopBarListener(this);
			ft.replace(R.id.tab_4, tab_about, About).commit();
			Tab4currentFragment = Fragment;
		}else if(Fragment.equalsIgnoreCase(HotProducts)){
			tab4_HotProduct = new HotProduct ();
			tab4_HotProduct.setupTopBarListener(this);
			ft.replace(R.id.tab_4, tab4_HotProduct, HotProducts).commit();
			Tab4currentFragment = Fragment;
		}
	}
	/**
	 * In every branch, the old tab's highlight and icon are switched off while mCurrentTab still
	 * holds the old index; then mCurrentTab takes the new index, whose highlight and "on" icon are
	 * applied below. For example, moving from tab 0 to tab 2 sets tab 0 to tab1_off, sets
	 * mCurrentTab to 2, highlights tab 2 and slides the cursor two tabs right.
	 */
	@Override
	public void onTabChanged(String tabId) {
		Log.d(TAG, "onTabChanged(): tabId=" + tabId);
		Log.d(TAG, "Tab3currentFragment=" + Tab3currentFragment);
		Log.d(TAG, "Tab4currentFragment=" + Tab4currentFragment);

		int _end;
		int _start = mCurrentTab;
		removeUnReachableView();
		if (TAB_ONE.equals(tabId)) {
			updateTab(tabId, R.id.tab_1);
			mTabHost.getTabWidget().getChildAt(mCurrentTab).findViewById(R.id.iconbackground).setVisibility(View.GONE);
			((ImageView)mTabHost.getTabWidget().getChildAt(mCurrentTab).findViewById(R.id.iconpic)).setImageResource(tabpic_off[mCurrentTab]);
            mCurrentTab = 0;
        } else if (TAB_TWO.equals(tabId)) {
            updateTab(tabId, R.id.tab_2);
            mTabHost.getTabWidget().getChildAt(mCurrentTab).findViewById(R.id.iconbackground).setVisibility(View.GONE);
            ((ImageView)mTabHost.getTabWidget().getChildAt(mCurrentTab).findViewById(R.id.iconpic)).setImageResource(tabpic_off[mCurrentTab]);
            mCurrentTab = 1;
        } else if (TAB_THREE.equals(tabId)) {
			// If tab three's slot last showed its own list, the list is loaded or rechecked and
			// the back button hidden; otherwise the last sub-screen is restored.
			if(Tab3currentFragment.equalsIgnoreCase(tabId)){
				//if the Fragement == health tips , reChecking
	            updateTab(tabId, R.id.tab_3);
	            Tab3currentFragment = TAB_THREE;
	            backbutton_onOff(0);
			}else
				upDateTab3(Tab3currentFragment);
            
            
            
            mTabHost.getTabWidget().getChildAt(mCurrentTab).findViewById(R.id.iconbackground).setVisibility(View.GONE);
            ((ImageView)mTabHost.getTabWidget().getChildAt(mCurrentTab).findViewById(R.id.iconpic)).setImageResource(tabpic_off[mCurrentTab]);
            mCurrentTab = 2;
            // The stop button is recomputed after mCurrentTab changes because its rule depends on
            // the current tab.
            checkTabBarStopControl();
        } else if (TAB_FOUR.equals(tabId)) {
        	if(Tab4currentFragment.equalsIgnoreCase(tabId)){
        		//if the fragment == more , do reChecking
        		updateTab(tabId, R.id.tab_4);
	        	Tab4currentFragment = TAB_FOUR;
	        	backbutton_onOff(0);
        	}else
        		upDateTab4(Tab4currentFragment);
        	
            mTabHost.getTabWidget().getChildAt(mCurrentTab).findViewById(R.id.iconbackground).setVisibility(View.GONE);
            ((ImageView)mTabHost.getTabWidget().getChildAt(mCurrentTab).findViewById(R.id.iconpic)).setImageResource(tabpic_off[mCurrentTab]);
            mCurrentTab = 3;
            checkTabBarStopControl();
        }
		mTabHost.getTabWidget().getChildAt(mCurrentTab).findViewById(R.id.iconbackground).setVisibility(View.VISIBLE);
		((ImageView)mTabHost.getTabWidget().getChildAt(mCurrentTab).findViewById(R.id.iconpic)).setImageResource(tabpic_on[mCurrentTab]);	
		_end = mCurrentTab;
		
		updateCursor(_start, _end);
	}
	
	
	/**
	 * Slides the cursor from tab _start to tab _end, taking 300 ms per tab crossed, and fillAfter
	 * keeps the end position. With a 1080-pixel screen, tab 1 to tab 3 moves the offset from 270
	 * to 810 pixels over 600 ms. Reselecting the same tab gives zero distance and zero duration.
	 */
	private void updateCursor(int _start,int _end){
		int ans = _end-_start;
		int _tab_width = screen_width / TAB_TOTAL; 
		_start = _start*_tab_width;
		int _time = 300*Math.abs(ans);
		mcursor_movementAnimation = new TranslateAnimation(_start,_start+_tab_width*ans,0f,0f);
		mcursor_movementAnimation.setDuration(_time); 
		mcursor_movementAnimation.setFillAfter(true); 
		mcursor.startAnimation(mcursor_movementAnimation); 
	}
	
	
	
	/**
	 * Shows the stop button while _AutoProgMode is above 0, or is 0 with a non-zero _Vibration,
	 * and hides it otherwise. On tab index 1 it is also hidden when the mode is 0 or above 3. For
	 * example, mode 2 shows it on every tab, while mode 5 shows it on tab 0 but hides it on tab 1.
	 */
	private void checkTabBarStopControl(){
        if ((uSqueezModel._AutoProgMode == 0 && uSqueezModel._Vibration != 0) || uSqueezModel._AutoProgMode > 0) {
        	if(mCurrentTab == 1 && (uSqueezModel._AutoProgMode > 3 || uSqueezModel._AutoProgMode == 0))
				 stopbutton_onOff(0);
			 else{
				 Log.d(TAG, new StringBuilder().append(Thread.currentThread().getStackTrace()[3].getLineNumber()).append("this.mTopBarListener.stopbutton_onOff(1)").toString());
				stopbutton_onOff(1);
			}
        } else {
        	stopbutton_onOff(0);
        }
	}
	/**
	 * Clears the sub-screen references, resets the back button image and recomputes the stop
	 * button first. If no fragment is tagged tabId, a new one is created, wired to this fragment
	 * (tabs three and four also as fragment-change listener), stored in its field and placed under
	 * tabId. Otherwise the back button is shown and the field's reChecking is called. Tab ids are
	 * compared case-sensitively here.
	 */
	private void updateTab(String tabId, int placeholder) {
	        FragmentManager fm = getFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        removeUnReachableView();
			usqueezConfig.backbutton.setImageResource(R.drawable.navigationbar_back);
			checkTabBarStopControl();
			
	        if (fm.findFragmentByTag(tabId) == null) {
	        	Log.d("updateTab", "fm.findFragmentByTag(tabId) == null");
	        	
	        	if(tabId.equals(TAB_ONE)){
	        		tab1 =new tab1Fragment();
	        		tab1.setupTopBarListener(this);
	        		ft.replace(placeholder, tab1, tabId).commit();
	        	}else if(tabId.equals(TAB_TWO)){
	        		tab2 =new tab2Fragment();
	        		tab2.setupTopBarListener(this);
	        		ft.replace(placeholder, tab2, tabId).commit();        		
	        	}else if(tabId.equals(TAB_THREE)){
	        		tab3 =new tab3Fragment();
	        		tab3.setupTopBarListener(this);
	        		tab3.setup_OnFragmentChangeListener(this);
	        		ft.replace(placeholder, tab3, tabId).commit();     
	        	}else if(tabId.equals(TAB_FOUR)){
	        		tab4 =new tab4Fragment();
	        		tab4.setupTopBarListener(this);
	        		tab4.setup_OnFragmentChangeListener(this);
	        		ft.replace(placeholder, tab4, tabId).commit();     
	        	}
	       
	        }else{
	        	backbutton_onOff(1);
            	if(tabId.equals(TAB_ONE)){
	        		tab1.reChecking();
	        	}else if(tabId.equals(TAB_TWO)){
	        		tab2.reChecking();        		
	        	}else if(tabId.equals(TAB_THREE)){
	        		tab3.reChecking();        		
	        	}else if(tabId.equals(TAB_FOUR)){
	        		tab4.reChecking();
	        	}
	        }
	 }
	/**
	 * On tab 0 the button is set only while its flipper shows child 0, using the same running rule
	 * as checkTabBarStopControl. On tab 1 it is hidden for mode 0 or above 3. Tabs 2 and 3 leave
	 * it unchanged.
	 */
	private void recheckingStopButton(){
		switch(mCurrentTab){
			case 0:
	            	if(tab1.getCurrentFlipper()==0){
	            		if(uSqueezModel._AutoProgMode > 0 || (uSqueezModel._AutoProgMode == 0 && uSqueezModel._Vibration > 0 )){
	            			Log.d(TAG, new StringBuilder().append(Thread.currentThread().getStackTrace()[3].getLineNumber()).append("this.mTopBarListener.stopbutton_onOff(1)").toString());
	            			stopbutton_onOff(1);
	            		}else{
	            			stopbutton_onOff(0);
	            		}
	            	}else{
	            		tab1.getCurrentFlipper();
	            	}
				break;
			case 1:
				if(uSqueezModel._AutoProgMode > 3 || uSqueezModel._AutoProgMode == 0){
            		stopbutton_onOff(0);
            	}else{
            		Log.d(TAG, new StringBuilder().append(Thread.currentThread().getStackTrace()[3].getLineNumber()).append("this.mTopBarListener.stopbutton_onOff(1)").toString());
            		stopbutton_onOff(1);
            	}
				break;
			case 2:
				break;
			case 3:
				break;
			default:
		}
	}
	
	//Back Button control
	public boolean onBackPressed(){
		// On tabs 0 and 1 the tab fragment's backaction supplies the result. On tabs 2 and 3 the
		// result is true only when the tab already shows its own list; otherwise the list is put
		// back, its name recorded and false returned. Any other index returns true.
		boolean processed = false;
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		removeUnReachableView();
		
	    if(mCurrentTab==0){
	    	tab1Fragment f =(tab1Fragment) fm.findFragmentByTag(TAB_ONE);
			processed = f.backaction();		
	    }else if(mCurrentTab==1){
	    	tab2Fragment f =(tab2Fragment) fm.findFragmentByTag(TAB_TWO);
			processed = f.backaction();
	    	
	    }else if(mCurrentTab==2){
	    	if (Tab3currentFragment.equalsIgnoreCase(TAB_THREE)){
	    		processed =true;
	    	}else{
	    		if(tab3 ==null) tab3 =new tab3Fragment();
	    		tab3.setupTopBarListener(this);
        		tab3.setup_OnFragmentChangeListener(this);
				ft.replace(R.id.tab_3, tab3, TAB_THREE).commit();
				Tab3currentFragment =TAB_THREE;
	    		
	    	}
	       	
	    }else if(mCurrentTab==3){
	    	if(Tab4currentFragment.equalsIgnoreCase(TAB_FOUR)){
	    		processed =true;
	    	}else if(Tab4currentFragment.equalsIgnoreCase(HotProducts)){
	    		// HotProducts keeps its own inner view index. At view 1 the back press goes to its
	    		// backaction; at any other view the tab's list is restored.
	    		int _currentFlipper = ((HotProduct)fm.findFragmentByTag(HotProducts)).getCurrentView();
	    		if(_currentFlipper == 1){
	    			processed = ((HotProduct)fm.findFragmentByTag(HotProducts)).backaction();
	    		}else{
	    			tab4 = new tab4Fragment();
		    		tab4.setupTopBarListener(this);
			        tab4.setup_OnFragmentChangeListener(this);
		    		ft.replace(R.id.tab_4, tab4, TAB_FOUR).commit();
		    		Tab4currentFragment =TAB_FOUR;
	    		}
	    	}else{
	    		
	    		if(tab4==null) tab4 = new tab4Fragment();
	    		tab4.setupTopBarListener(this);
		        tab4.setup_OnFragmentChangeListener(this);
	    		ft.replace(R.id.tab_4, tab4, TAB_FOUR).commit();
	    		Tab4currentFragment =TAB_FOUR;
	    		
	    	}
	    }else{
	    	processed =true;
	    }
	    
		return processed;
	}
	@Override
	public boolean BackPressed() {
		return onBackPressed();
	}
	/**
	 * The id check is made against the two values assigned in onActivityCreated.
	 */
	@Override
	public void onClick(View v) {
        // The result of onBackPressed is not used by the button.
        if (v.getId() == 5010) {
        	onBackPressed();
        } else {
        	if (v.getId() == 1010){
        		// Modes 1 to 3 stop through the first tab's fragment and modes above 3 through the
        		// second's. In every case, mode 0 included, the program is then stopped through
        		// uSqueezAPI, the stop button hidden and the second tab's countdown reset to 0 if
        		// that fragment exists.
        		if(uSqueezModel._AutoProgMode > 0 && uSqueezModel._AutoProgMode <=3){
        			FragmentManager fm = getFragmentManager();
        			((tab1Fragment )fm.findFragmentByTag(TAB_ONE)).stopAction();        			
        		}else if (uSqueezModel._AutoProgMode > 3){ 
        			FragmentManager fm = getFragmentManager();
        			((tab2Fragment) fm.findFragmentByTag(TAB_TWO)).stopAction_TAB2();
        		}
	    		uSqueezAPI.StopProgram();
	    		stopbutton_onOff(0);
	    		
	    		if(tab2 != null){
	    			tab2.setCurrentMyCountDownTimer(0);
	    		}

        	}
        }
		
	}
	/**
	 * A value of 0 hides the button with GONE, so it takes no layout space; any other value shows
	 * it.
	 */
	@Override
	public void backbutton_onOff(int viewEnable) {
		if(viewEnable == 0){
			//Gone
			usqueezConfig.backbutton.setVisibility(View.GONE);
		}else{
			//Visible
			usqueezConfig.backbutton.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Uses the same rule as backbutton_onOff: 0 hides, any other value shows.
	 */
	@Override
	public void stopbutton_onOff(int viewEnable) {
		Log.i("TabsFragment", " ### stopbutton_onOff ###");
		if(viewEnable == 0){
			Log.i("TabsFragment", " ### stopbutton GONE ###");
			usqueezConfig.stopbutton.setVisibility(View.GONE);
		}else{
			Log.i("TabsFragment", " ### stopbutton VISIBLE ###");
			usqueezConfig.stopbutton.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void statusBar_on(String message) {
		usqueezConfig.statusBar.setVisibility(View.VISIBLE);
		usqueezConfig.statusText.setText(message);
	}
	@Override
	public void statusBar_off() {
		usqueezConfig.statusBar.setVisibility(View.GONE);
	}
	/**
	 * When usqueezConfig.statusBarStatus is true, the stored statusMessage is shown and push-out
	 * plays. When it is false, push-in plays only if the bar is visible, so an already hidden bar
	 * is left alone.
	 */
	@Override
	public void statusBar_auto() {
		if(usqueezConfig.statusBarStatus){
			//statusBar increase
			usqueezConfig.statusText.setText(usqueezConfig.statusMessage);
			usqueezConfig.statusBar.startAnimation(StatusBarPushOut);
		}else if(!usqueezConfig.statusBarStatus){
			//statusbar decrease
			if(usqueezConfig.statusBar.getVisibility() == View.VISIBLE)
				usqueezConfig.statusBar.startAnimation(StatusBarPushIn);			
		}
	}
	/**
	 * Positions 0 to 2 pick one of three string arrays; any other position, including -1, falls
	 * back to the first.
	 */
	private String[] getDetailMainMenu(int pos){
		int TitleRid = 0;
		switch(pos){
		case 0:
			TitleRid = R.array.auto_massage_1;
			break;
		case 1 :
			TitleRid = R.array.auto_massage_2;
			break;
		case 2 :
			TitleRid = R.array.auto_massage_3;
			break;
		default:
			TitleRid = R.array.auto_massage_1;
			break;
		}
		return getResources().getStringArray(TitleRid);
	}
	private void updateStatusBar(){
		Log.d(TAG,"updateStatusBar ");
		usqueezConfig.massageprogramme_status = true;
		usqueezConfig.statusBarStatus =true;
		// Mode 1 maps to position 0 and mode 3 to position 2, while mode 0 or any mode above 3
		// falls back to the first array. Element 2 is read, so each array needs at least three
		// entries.
		usqueezConfig.statusMessage = getDetailMainMenu(uSqueezModel._AutoProgMode-1)[2]+" "+getString(R.string.top_message);
		statusBar_auto();
	}
	private void updateStatusBarManual(){
		Log.d(TAG,"updateStatusBarManual ");
		usqueezConfig.massageprogramme_status = true;
		usqueezConfig.statusBarStatus = true;
		usqueezConfig.statusMessage = "Manual "+ getString(R.string.top_message_manual);
		statusBar_auto();
	}
	/**
	 * Handles the action code delivered by uSqueezAPI. After any code, unknown ones included,
	 * uSqueezAPI.action_code is reset to -1.
	 */
	@Override
	public void takeAction(int action) {
		// Code 0 stops the programs in whichever tab fragments exist, hides the status bar,
		// recomputes the stop button and resets the current tab's top buttons. Exceptions are
		// printed and go no further.
		if(action ==0){
			Log.d(TAG, " 0 - take action ");
			try{
				if(tab1!=null){
					tab1.stopAction();	
				}

				if(tab2!=null){
					tab2.stopAction_TAB2();
				}

				statusBar_off();
				checkTabBarStopControl();
				
				if(mCurrentTab == 0){
					tab1.resetTopBackButton();
				}else if(mCurrentTab == 1){
					tab2.resetTopBackButton();
					tab2.resetTopStopButton();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
					
		}else if(action ==6){
			// If the second tab's fragment exists, its timer is stopped, its countdown reset and
			// its state refreshed, and the back button is shown only when the current tab's
			// flipper shows child 1. Otherwise, with a non-zero _Vibration, a 15-minute (900000
			// ms) global timer starts with the manual status message. The Manual tab is selected
			// afterwards.
			Log.d(TAG, " 6 - take action for manual message Program , vibration on ");
			if(tab1 !=null) tab1.stopAction();
			if(tab2 !=null) {
				tab2.stopTimerAction();
				tab2.setCurrentMyCountDownTimer(0);
				tab2.RC_feedBack();
				
				if((mCurrentTab == 1 && tab2.getmViewFlipperDisplayedChild() == 1) || (mCurrentTab == 0 && tab1.getmViewFlipperDisplayedChild() == 1) ){
					backbutton_onOff(1);	
				}else
					backbutton_onOff(0);
				
			}else{
				if(uSqueezModel._Vibration !=0){
					usqueezConfig.startGolbalTimer(TimeUnit.MILLISECONDS.convert(15, TimeUnit.MINUTES));
					Log.d(TAG, new StringBuilder().append(Thread.currentThread().getStackTrace()[3].getLineNumber()).append("this.mTopBarListener.stopbutton_onOff(1)").toString());
					stopbutton_onOff(1);
					updateStatusBarManual();
					if(!usqueezConfig.statusBarStatus){
						usqueezConfig.stopGolbalTimer();
					}
				}				
			}
			
			if(mCurrentTab!=1){
				// setCurrentTab runs onTabChanged synchronously, which updates mCurrentTab, so the
				// checks below see the new tab.
				mTabHost.setCurrentTab(1);
				updateTab(TAB_TWO, R.id.tab_2);
			}
			
			checkTabBarStopControl();
			if(mCurrentTab == 0){
				if(tab1 !=null) tab1.resetTopBackButton();	
			}else if(mCurrentTab == 1){
				try{
					if(tab2 != null){
						tab2.resetTopBackButton();
						tab2.resetTopStopButton();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
		}else if (action == 1){
			// Code 1 selects the first tab, stops the second tab's program, shows information for
			// position _AutoProgMode minus 1 and updates the status bar.
			Log.d(TAG, " 1 - take action ");
			if(mCurrentTab!=0){
				mTabHost.setCurrentTab(0);
				updateTab(TAB_ONE, R.id.tab_1);
			}
			if(mCurrentTab == 0){
				if(tab2 != null) tab2.stopAction_TAB2();
				if(tab1!=null) {
					tab1.updateInformation(uSqueezModel._AutoProgMode-1);
					tab1.RC_feedBack();
				}
			}
				
			updateStatusBar();	
			
		}else if (action == 7){
			// Works like code 1, but skips updateInformation when the mode is 0, which would pass
			// -1. It hides the status bar instead when mode, vibration and auto vibration are all
			// off.
			Log.d(TAG, " 7 - take action ");
			
			if(mCurrentTab!=0){
				//Switch Tab
				mTabHost.setCurrentTab(0);
				updateTab(TAB_ONE, R.id.tab_1);
			}
			
			if(mCurrentTab == 0){
				if(tab2 != null) tab2.stopAction_TAB2();
				
				if(tab1!=null) {
					if(uSqueezModel._AutoProgMode !=0){
						tab1.updateInformation(uSqueezModel._AutoProgMode-1);
					}
					tab1.RC_feedBack();
				}
			}
			
			if(uSqueezModel._AutoProgMode ==0 && uSqueezModel._Vibration ==0 && !uSqueezModel._AutoVibration){
				usqueezConfig.statusBarStatus =false;
				statusBar_auto();
			}else{
				updateStatusBar();	
			}
			
			
		}else if (action == 5){
			// Code 5 only resets the vibration image and the current tab's top buttons.
			Log.d(TAG, " 5 - take action ");
			
			if(tab1!=null) tab1.resetVibrationImageView();
			if(mCurrentTab == 0){
				if(tab1 !=null) tab1.resetTopBackButton();	
			}else if (mCurrentTab == 1){
				if(tab2 != null){
					tab2.resetTopBackButton();
					tab2.resetTopStopButton();
				}
			}
		}else if (action == 20){
			// Code 20 only switches the second tab's vibration button.
			Log.d(TAG, " 20 - take action ");
			if(tab2 != null) tab2.changeVibrationBtn();
		}else if (action == -1){
			// Code -1 saves _AutoProgMode into uSqueezAPI.autoProgModeAtLinkLoss, then returns to
			// USqueezAndroidActivity, clearing the activities above it, and finishes this one.
			Log.d(TAG, " -1 - take action ");
			try {
				uSqueezAPI.autoProgModeAtLinkLoss = uSqueezModel._AutoProgMode;
				Intent i = new Intent(getActivity(), USqueezAndroidActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				this.getActivity().finish();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		uSqueezAPI.action_code=-1;
	}

}
