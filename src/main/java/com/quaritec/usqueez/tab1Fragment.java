/*
 * Shows a list of automatic massage programmes and, after a tap, a detail page for the chosen one,
 * switching between the two with a ViewFlipper (child 0 is the list, child 1 the detail page). On
 * the detail page the Start/Stop button calls uSqueezAPI, steps the duration between 05:00, 10:00
 * and 15:00, and runs a one-second CountDownTimer. That timer is kept in the shared usqueezConfig
 * so a later instance of this fragment can cancel it or resume from it. Programme state is read
 * from uSqueezModel, whose 1-based _AutoProgMode is compared against the 0-based list position.
 * The top bar's back and stop buttons and its status text are driven through topbarListener, which
 * must be set before any click or callback arrives.
 */
package com.quaritec.usqueez;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quaritec.usqueez.listview.main_menu_listviewAdapter;
import com.lantaza.android.uSqueezLibrary.uSqueezModel;

import java.util.concurrent.TimeUnit;

public class tab1Fragment extends Fragment implements
		AdapterView.OnItemClickListener,View.OnClickListener {
	private TextView ll1_title,detail_headword,detail_description;
	private Button detail_btn_start;
	private ListView lview;
	private ViewFlipper mViewFlipper;
	private main_menu_listviewAdapter lviewAdapter;
	private topbarListener mTopBarListener;
	/**
	 * True while the detail page shows the selected programme as running; onTick only rewrites the
	 * timer text when it is set, and the vibration toggle only sends a command when it is set.
	 */
	public  Boolean mCurrentMessage = false;
	/**
	 * List position shown on the detail page. It is set by updateInformation and reset to -1,
	 * meaning nothing selected, by backaction.
	 */
	private int mCurrentPosition = -1; 
	private ImageView image_v,detail_picture_;
	/**
	 * Vibration choice for the shown programme; onClick passes it as the status argument of the
	 * start command.
	 */
	private boolean vibration =true;
	private LinearLayout thelayout;
	private TextView cuurentTimer,_minutes;
	private ImageView btn_up_timer,btn_down_timer;
	private static final String TAG = "[] tab1Fragment []";
	public int Duration = 0;
	public int AutoProgMode = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		  // With no container there is nothing to attach to, so no view is created and setup never
		  // runs.
		  if (container == null) {  return null; }
		  if (mTopBarListener != null) {
			  mTopBarListener.backbutton_onOff(0);
		  }
		  thelayout = (LinearLayout) inflater.inflate(
	 		             R.layout.tab1, container, false);
		  // setup must run before action, because action sets the adapter on the ListView that
		  // setup looks up.
		  setup();
		  action();

		  return thelayout;
	}
	public int getmViewFlipperDisplayedChild(){
		return mViewFlipper.getDisplayedChild();
	}
	// vertically centres the top-right block against the detail picture
	private void adjustTopPadding(){
		
		 // The listener is never removed, so it runs on every layout pass. Top padding is
		 // (container height minus picture width) / 2; for example, a height of 300 and a width of
		 // 200 give 50.
		 thelayout.findViewById(R.id.ll2_topup_layout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		        @Override
				public void onGlobalLayout() {
		        	int myHeight = thelayout.findViewById(R.id.ll2_topup_layout).getHeight();
		        	int width_ss = detail_picture_.getWidth();
		        	int top_ss = (myHeight-width_ss)/2;
		        	
		        	  thelayout.findViewById(R.id.tab1_topright_layout).setPadding(thelayout.findViewById(R.id.tab1_topright_layout).getPaddingLeft(), 
		        			  top_ss, 
		        			  thelayout.findViewById(R.id.tab1_topright_layout).getPaddingRight(), 
		        			  thelayout.findViewById(R.id.tab1_topright_layout).getPaddingBottom());

		        }
		    });
		
		
	}
	private void setup(){
		mViewFlipper = (ViewFlipper) thelayout.findViewById(R.id.flipper);
		lview = (ListView) thelayout.findViewById(R.id.main_menu_listview);
		lview.setOnItemClickListener(this);
		ll1_title = (TextView)thelayout.findViewById(R.id.ll1_title);
		ll1_title.setTypeface(FontManager.getInstance().font_bold);
		detail_picture_ = (ImageView)thelayout.findViewById(R.id.picture_);
		adjustTopPadding();
		detail_headword = (TextView)thelayout.findViewById(R.id.headword);
		detail_headword.setTypeface(FontManager.getInstance().font_bold);
		detail_description = (TextView)thelayout.findViewById(R.id.description);
		detail_description.setTypeface(FontManager.getInstance().font_normal);
		detail_btn_start = (Button)thelayout.findViewById(R.id.btn_start);
		detail_btn_start .setTypeface(FontManager.getInstance().font_bold);
		image_v = (ImageView)thelayout.findViewById(R.id.image_v);
		// The ids are replaced with fixed numbers (555, 201, 202 and 1 below) so onClick can tell
		// the views apart. Each view is looked up by its resource id before its id is overwritten.
		image_v.setId(555);
		image_v.setOnClickListener(this);
		
		
		btn_up_timer = (ImageView) thelayout.findViewById(R.id.btn_up_timer);
		btn_down_timer = (ImageView) thelayout.findViewById(R.id.btn_down_timer);
		btn_up_timer.setId(201);
		btn_down_timer.setId(202);
		btn_up_timer.setOnClickListener(this);
		btn_down_timer.setOnClickListener(this);
		
		
		cuurentTimer = (TextView) thelayout.findViewById(R.id.cuurentTimer);
		cuurentTimer.setTypeface(FontManager.getInstance().font_bold);
		cuurentTimer.setTextColor(Color.GRAY);
		_minutes = (TextView) thelayout.findViewById(R.id.minutes);
		_minutes.setTypeface(FontManager.getInstance().font_bold);
		_minutes.setTextColor(Color.GRAY);
		
		detail_btn_start.setId(1);
		detail_btn_start.setOnClickListener(this);
		// 15:00 is the longest preset, so the up arrow starts dimmed (alpha 100) and the down
		// arrow fully opaque (255).
		cuurentTimer.setText("15:00");
		btn_up_timer.setAlpha(100);
		btn_down_timer.setAlpha(255);
			// Any exception while restoring earlier state is printed and swallowed, so the view is
			// still returned.
			try{
			initFirstTime();
			}catch(Exception ex){
				ex.printStackTrace();
			}
	}
	private void initFirstTime(){
		Log.d(TAG, "[] [] init First Time : "+uSqueezAPI.autoProgModeAtLinkLoss);
		
		// A timer left in usqueezConfig by an earlier instance is replaced by a new one that
		// starts from GolbalmillisUntilFinished, so the countdown carries on in this view.
		if(usqueezConfig.myCountDownTimer!=null){
		Log.d(TAG, "]["+"][ usqueezConfig.myCountDownTimer != null , GolbalmillisUntilFinished="+usqueezConfig.GolbalmillisUntilFinished);
			startCustomTimerAction(usqueezConfig.GolbalmillisUntilFinished);
		
		}

		// The saved value is passed as a position, so this matches when _AutoProgMode equals it
		// plus one. In that case the running-state UI is restored and the timer is restarted.
		// startCustomTimerAction cancels the previous timer first, so only one keeps running.
		if(matchPostionAnd_AutoProgMode(uSqueezAPI.autoProgModeAtLinkLoss))
		{
			
			// Cleared after use. -1 matches no program.
			uSqueezAPI.autoProgModeAtLinkLoss = -1; // reset
			Log.d(TAG, "[] [] init First Time inside : usqueezConfig.GolbalmillisUntilFinished"+
			usqueezConfig.GolbalmillisUntilFinished);
			mCurrentMessage = true;
			btn_up_timer.setVisibility(View.INVISIBLE);
			btn_down_timer.setVisibility(View.INVISIBLE);
			detail_btn_start.setBackgroundResource(R.drawable.drawable_massage_stop_button);
			detail_btn_start.setText("Stop");
			usqueezConfig.massageprogramme_status = true;
			resetVibrationImageView();
			cuurentTimer.setTextColor(Color.WHITE);
			_minutes.setTextColor(Color.WHITE);
			startCustomTimerAction(usqueezConfig.GolbalmillisUntilFinished);
		
		}
	}
	
	public topbarListener getmTopBarListener() {
		return mTopBarListener;
	}

	public void setupTopBarListener(topbarListener mTopBarListener) {
		this.mTopBarListener = mTopBarListener;
	}
	private void action(){
		lviewAdapter = new main_menu_listviewAdapter(getActivity(),
				 			   usqueezConfig.getMainMenu(),
				 			   usqueezConfig.getMainMenuPic());
		lview.setAdapter(lviewAdapter);
	}
	
	
	
	/**
	 * Returns false when it flipped from the detail page back to the list, and true when the list
	 * was already showing, leaving the back press to the caller. After flipping back, the top-bar
	 * stop button is shown if an auto mode or vibration alone is active.
	 */
	public boolean backaction(){

		boolean myaction = false;
		mTopBarListener.backbutton_onOff(0); 
		if(mViewFlipper.getDisplayedChild() != 0){
			mViewFlipper.showPrevious();
			mCurrentPosition = -1;
			if(uSqueezModel._AutoProgMode>0 || (uSqueezModel._AutoProgMode==0 && uSqueezModel._Vibration !=0 ) ) {
				Log.d(TAG, ""+Thread.currentThread().getStackTrace()[3].getLineNumber()+"this.mTopBarListener.stopbutton_onOff(1)");
				mTopBarListener.stopbutton_onOff(1);
			}
		}else{
			if(matchPostionAnd_AutoProgMode(mCurrentPosition)){
				Log.d(TAG, ""+Thread.currentThread().getStackTrace()[3].getLineNumber()+"this.mTopBarListener.stopbutton_onOff(1)");
				mTopBarListener.stopbutton_onOff(1);
			}
			myaction = true;
		}
		return myaction;
	}
	
	public int getCurrentFlipper(){
		return mViewFlipper.getDisplayedChild();
	}
	/**
	 * Recomputes the top-bar stop button from uSqueezModel. On the detail page the button is shown
	 * only when something runs that is not the programme on screen, because that programme has its
	 * own Stop button. For example, position 0 with mode 1 matches, so the top-bar button is
	 * hidden. On the list it is shown whenever anything runs.
	 */
	public void reChecking(){

		Log.d("tag1","rechecking again , mCurrentPosition = "+mCurrentPosition+
				" matchPostionAnd_AutoProgMode(uSqueezModel._AutoProgMode-1) = "+
				matchPostionAnd_AutoProgMode(mCurrentPosition));
		try{
		if(mViewFlipper.getDisplayedChild() != 0){
			if( (uSqueezModel._AutoProgMode>0 || (uSqueezModel._AutoProgMode==0 && uSqueezModel._Vibration>0 )) &&
					!matchPostionAnd_AutoProgMode(mCurrentPosition)) {
				Log.d(TAG, ""+Thread.currentThread().getStackTrace()[3].getLineNumber()+"this.mTopBarListener.stopbutton_onOff(1)");
				mTopBarListener.stopbutton_onOff(1);
			}else{
				mTopBarListener.stopbutton_onOff(0);
			}
		 

		}else{
			if(uSqueezModel._AutoProgMode>0 || (uSqueezModel._AutoProgMode==0 && uSqueezModel._Vibration>0 )){
				Log.d(TAG, ""+Thread.currentThread().getStackTrace()[3].getLineNumber()+"this.mTopBarListener.stopbutton_onOff(1)");
				mTopBarListener.stopbutton_onOff(1);

				// Only refreshes the detail content for the matching programme; mCurrentPosition
				// is then 0 or more, so the picture array index is valid.
				if(matchPostionAnd_AutoProgMode(mCurrentPosition)){
					updateInformation(mCurrentPosition);
				}
				
			}else{
				mTopBarListener.stopbutton_onOff(0);
			}
			
			
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Runs after the try block, so the back button is set even if the checks above threw.
		resetTopBackButton();

	}
	private boolean matchPostionAnd_AutoProgMode(int CurrentPosition){
		// List positions count from 0 while _AutoProgMode counts programs from 1, with 0 meaning
		// none running. So position 1 matches mode 2, and position -1 (nothing selected) matches
		// nothing.
		return CurrentPosition >= 0 && uSqueezModel._AutoProgMode == (CurrentPosition+1);
	}
	
	/**
	 * Positions 0, 1 and 2 pick their own arrays, and any other value falls back to the first.
	 * Callers read index 2 as the headword and index 0 as the description, so each array needs at
	 * least three entries.
	 */
	private String[] getDetailMainMenu(int position){
		String[] split;

    	switch (position) {
		case 0:
		 split = getResources().getStringArray(R.array.auto_massage_1);
			break;
		case 1:
		 split = getResources().getStringArray(R.array.auto_massage_2);
			break;
		case 2:
		 split = getResources().getStringArray(R.array.auto_massage_3);
			break;
		default:
			 split = getResources().getStringArray(R.array.auto_massage_1);
			break;
		}
    	return split;
	}
	public void updateInformation(int position){
		mCurrentPosition = position;
		// When this position is the running programme, the page shows the Stop state and hides the
		// duration arrows. Otherwise it resets to Start, 15:00 and vibration on.
		if(matchPostionAnd_AutoProgMode(position)){
				mCurrentMessage = true;
				mTopBarListener.stopbutton_onOff(0);
				btn_up_timer.setVisibility(View.INVISIBLE);
				btn_down_timer.setVisibility(View.INVISIBLE);
				cuurentTimer.setTextColor(Color.WHITE);
				_minutes.setTextColor(Color.WHITE);
				detail_btn_start.setBackgroundResource(R.drawable.drawable_massage_stop_button);
				detail_btn_start.setText("Stop");
				resetVibrationImageView();
		}else{
			mCurrentMessage = false;
			
		
		// Another programme is running, so the top bar offers a way to stop it. Vibration alone is
		// not checked here.
		if(uSqueezModel._AutoProgMode!=0){
			Log.d(TAG, ""+Thread.currentThread().getStackTrace()[3].getLineNumber()+"this.mTopBarListener.stopbutton_onOff(1)");
			mTopBarListener.stopbutton_onOff(1);
		}
		btn_up_timer.setVisibility(View.VISIBLE);
		btn_down_timer.setVisibility(View.VISIBLE);
		detail_btn_start.setBackgroundResource(R.drawable.drawable_massage_start_button);
		detail_btn_start.setText("Start");
		cuurentTimer.setText("15:00");
		btn_up_timer.setAlpha(100);
		btn_down_timer.setAlpha(255);
		cuurentTimer.setTextColor(Color.GRAY);
		_minutes.setTextColor(Color.GRAY);

		
		vibration = true;
		image_v.setImageResource(R.drawable.vibration_on);
		}

		// Indexes by position with no bounds check, so mainMenuDetail_Pic needs an entry for every
		// list row.
		detail_picture_.setImageResource(usqueezConfig.mainMenuDetail_Pic[position]);
		detail_headword.setText(getDetailMainMenu(position)[2]);
		detail_description.setText(getDetailMainMenu(position)[0]);

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// The detail content is filled in before the flip, so the page never shows the previous
		// programme.
		updateInformation(position);
		mViewFlipper.setDisplayedChild(1);
		mTopBarListener.backbutton_onOff(1);
	}
	/**
	 * The programme number is the list position, 0 to 2. Any other value sends no command, but
	 * runningAutoMessage is still set.
	 */
	private void StartMassageProgramme(int programme,int time,boolean status){
		if(programme == 0){
			uSqueezAPI.setSoothe(status, time);
		}else if(programme == 1){
			uSqueezAPI.setPulse(status, time);
		}else if(programme == 2){
			uSqueezAPI.setEnergize(status, time);
		}
		usqueezConfig.runningAutoMessage = true; // important auto command
		
	}

	/**
	 * Maps the label to minutes. Any text other than "10:00" or "05:00", including a running
	 * countdown such as "12:34", yields 15.
	 */
	private int getCurrentTimer(){
		int mytimer = 15;
		
		if(!cuurentTimer.getText().toString().equalsIgnoreCase("15:00")){
			if(cuurentTimer.getText().toString().equalsIgnoreCase("10:00")){
				mytimer = 10;
			}else if(cuurentTimer.getText().toString().equalsIgnoreCase("05:00")){
				mytimer = 5;
			}
		}
		return mytimer;
	}
	/**
	 * The cancelled timer stays referenced; startTimerAction clears the field itself.
	 */
	void stopTimerAction(){
		if(usqueezConfig.myCountDownTimer !=null){
		usqueezConfig.myCountDownTimer.cancel();
		}

	}
	// Massage Finish Program
	public void finishCountDown(){
		btn_up_timer.setVisibility(View.VISIBLE);
		btn_down_timer.setVisibility(View.VISIBLE);
		detail_btn_start.setBackgroundResource(R.drawable.drawable_massage_start_button);
		detail_btn_start.setText("Start");
		usqueezConfig.massageprogramme_status = false;
		
		usqueezConfig.statusBarStatus = false;
		usqueezConfig.statusMessage = "";
		
		Log.d(TAG, "mTopBarListener="+mTopBarListener);
		mTopBarListener.statusBar_auto();
		
		mTopBarListener.stopbutton_onOff(0);
		cuurentTimer.setText("15:00");
		btn_up_timer.setAlpha(100);
		btn_down_timer.setAlpha(255);

		mCurrentMessage = false;
		
	}
	
	private void startTimerAction(){
		stopTimerAction();
		usqueezConfig.myCountDownTimer=null; // important

		
		 // The length comes from the label; for example, "10:00" gives 10 minutes, which is 600000
		 // ms, counted down in one-second ticks.
		 long mTimer = TimeUnit.MILLISECONDS.convert(
			        getCurrentTimer(),
			        TimeUnit.MINUTES);
		
		Log.d("timerAction",""+getCurrentTimer()+" : "+mTimer);
		usqueezConfig.myCountDownTimer = new CountDownTimer(mTimer, 1000) { 

	     public void onTick(long millisUntilFinished) {
			if(mCurrentMessage) cuurentTimer.setText(""+CalculationTime(millisUntilFinished));
			// The remaining time is written to shared state on every tick, even when it is not
			// displayed, so onStartButtonClicked can see that a timer is running (a non-zero
			// value).
			usqueezConfig.millisUntilFinished = millisUntilFinished;
	     }

	     public void onFinish() { // call when timer finish
			usqueezConfig.millisUntilFinished = 0;
			finishCountDown();
	     	}
	     // For example, 754000 ms is 754 s, giving 34 seconds and 12 minutes, shown as "12:34".
	     // Minutes wrap at 60, which the presets here never reach.
	     private String CalculationTime(long millisUntilFinished){
		     	      int seconds = (int) (millisUntilFinished / 1000) % 60 ;
		     	      int minutes = (int) ((millisUntilFinished / (1000*60)) % 60);
		     	      String dsminutes="",dsseconds="";
		     	      if(minutes < 10) dsminutes = "0"+minutes;
		     	      else dsminutes = ""+minutes;
		     	      if(seconds < 10) dsseconds = "0"+seconds;
		     	      else dsseconds = ""+seconds;

		     	      final String _result = ""+dsminutes+":"+dsseconds;

		     	      return _result;
	     	}
	   }.start();

	}
	/**
	 * Same countdown as startTimerAction, but with a length chosen by the caller. Any exception
	 * thrown by finishCountDown at the end is printed and swallowed.
	 */
	public void startCustomTimerAction(long myTimer){
		stopTimerAction();
		usqueezConfig.myCountDownTimer = new CountDownTimer(myTimer, 1000) { 

	     public void onTick(long millisUntilFinished) {
			if(mCurrentMessage) cuurentTimer.setText(""+CalculationTime(millisUntilFinished));
			usqueezConfig.millisUntilFinished = millisUntilFinished;
	     }

	     public void onFinish() { // call when timer finish
			usqueezConfig.millisUntilFinished = 0;
	    	 try{
			finishCountDown();
	    	 }catch(Exception ex){
	    		 ex.printStackTrace();
	    	 }
	     	}
	     private String CalculationTime(long millisUntilFinished){
		     	      int seconds = (int) (millisUntilFinished / 1000) % 60 ;
		     	      int minutes = (int) ((millisUntilFinished / (1000*60)) % 60);
		     	      String dsminutes="",dsseconds="";
		     	      if(minutes < 10) dsminutes = "0"+minutes;
		     	      else dsminutes = ""+minutes;
		     	      if(seconds < 10) dsseconds = "0"+seconds;
		     	      else dsseconds = ""+seconds;

		     	      final String _result = ""+dsminutes+":"+dsseconds;

		     	      return _result;
	     	}
	   }.start();
	}
	
	public void resetTopBackButton(){
		
		if(mViewFlipper.getDisplayedChild() == 0){
			mTopBarListener.backbutton_onOff(0);
			}else{
				mTopBarListener.backbutton_onOff(1);
			}
	}
	/**
	 * Resets the local UI and shared state to idle, but sends no stop command itself; the Stop
	 * click calls uSqueezAPI.StopProgram after this.
	 */
	public void stopAction(){
		
		
		btn_up_timer.setVisibility(View.VISIBLE);
		btn_down_timer.setVisibility(View.VISIBLE);
		detail_btn_start.setBackgroundResource(R.drawable.drawable_massage_start_button);
		detail_btn_start.setText("Start");
		usqueezConfig.massageprogramme_status = false;
		usqueezConfig.statusBarStatus = false;
		usqueezConfig.statusMessage = "";
		mTopBarListener.statusBar_auto();
		mTopBarListener.stopbutton_onOff(0);
		if(mViewFlipper.getDisplayedChild() == 0){
		mTopBarListener.backbutton_onOff(0);
	}else{
		mTopBarListener.backbutton_onOff(1);
	}
		cuurentTimer.setText("15:00");
		btn_up_timer.setAlpha(100);
		btn_down_timer.setAlpha(255);
		cuurentTimer.setTextColor(Color.GRAY);
		_minutes.setTextColor(Color.GRAY);
		mCurrentMessage = false;
		
		usqueezConfig.runningAutoMessage = false;

		
		// The timer is cancelled before millisUntilFinished is set to 0, so the next
		// onStartButtonClicked sees 0 and starts a fresh countdown.
		stopTimerAction();
		usqueezConfig.millisUntilFinished = 0;
		usqueezConfig.stopGolbalTimer();
		
		vibration = true;
		image_v.setImageResource(R.drawable.vibration_on);

	}

	/**
	 * Acts only when the programme on screen is the running one. The icon shows off only when auto
	 * vibration is false and _Vibration is 0 or less.
	 */
	public void resetVibrationImageView(){
		Log.d("tab1Fragment",  " uSqueezModel._AutoVibration : "+uSqueezModel._AutoVibration);
		if(matchPostionAnd_AutoProgMode(mCurrentPosition)){
		if(!uSqueezModel._AutoVibration && uSqueezModel._Vibration<=0 ){
			vibration = false;
			image_v.setImageResource(R.drawable.vibration_off);
			
		}else{
			vibration = true;
			image_v.setImageResource(R.drawable.vibration_on);
		}
		}
		
		
	}
	/**
	 * Reacts to a new uSqueezModel state. Modes outside 1 to 3 tear down the timers, while modes 1
	 * to 3 switch the page to the running state. The detail page is then brought forward, still
	 * showing mCurrentPosition, which this method does not change.
	 */
	public void RC_feedBack(){
		
		if(uSqueezModel._AutoProgMode == 0 || uSqueezModel._AutoProgMode>3 ){
			
			
			mCurrentMessage = false;
			usqueezConfig.runningAutoMessage = false;
			
			stopTimerAction();
			usqueezConfig.millisUntilFinished = 0;
			usqueezConfig.stopGolbalTimer();
			
			
		}

		
		if(uSqueezModel._AutoProgMode > 0 && uSqueezModel._AutoProgMode < 4 ){
		onStartButtonClicked();
		}

		
		if(mViewFlipper.getDisplayedChild() == 0){
			mViewFlipper.setDisplayedChild(1);
		}
		if(mViewFlipper.getDisplayedChild() == 0){
			
		
			Log.d(TAG, ""+Thread.currentThread().getStackTrace()[3].getLineNumber()+"this.mTopBarListener.stopbutton_onOff(1)");
			mTopBarListener.stopbutton_onOff(1);
			mTopBarListener.backbutton_onOff(0);
		
		}else{
			mTopBarListener.stopbutton_onOff(0);
			mTopBarListener.backbutton_onOff(1);
		}
		resetVibrationImageView();
	}
	
	
	/**
	 * Switches the page to the running state. The global and local timers start only when
	 * millisUntilFinished is 0, so a repeated call during a run keeps the current countdown.
	 */
	private void onStartButtonClicked(){
		usqueezConfig.ManualProgramStarted = false; 
		cuurentTimer.setTextColor(Color.WHITE);
		_minutes.setTextColor(Color.WHITE);
		btn_up_timer.setVisibility(View.INVISIBLE);
		btn_down_timer.setVisibility(View.INVISIBLE);
		detail_btn_start.setBackgroundResource(R.drawable.drawable_massage_stop_button);
		detail_btn_start.setText("Stop");
		mCurrentMessage = true;
	
		if(usqueezConfig.millisUntilFinished == 0){
 				

			 usqueezConfig.startGolbalTimer(TimeUnit.MILLISECONDS.convert(
					getCurrentTimer(),
			        TimeUnit.MINUTES)); 
			startTimerAction();

		}
		// A programme on the fragment tagged "Manual" is stopped, so the manual and automatic
		// programmes never run together.
		if((tab2Fragment) getFragmentManager().findFragmentByTag("Manual") != null){
			((tab2Fragment) getFragmentManager().findFragmentByTag("Manual")).stopAction_TAB2();
		}
		mTopBarListener.stopbutton_onOff(0);
		mTopBarListener.backbutton_onOff(1);
	
	}
	@Override
	public void onClick(View v) {
		// Start or Stop is chosen from the button's current label, not from a stored flag.
		if(v.getId() == 1){
			if(detail_btn_start.getText().toString().equalsIgnoreCase("Start")){
				
				// Cleared so that onStartButtonClicked always starts a new timer for this run.
				usqueezConfig.millisUntilFinished = 0;// reset 
				
				StartMassageProgramme(mCurrentPosition,getCurrentTimer(),vibration);
				onStartButtonClicked();
				
				usqueezConfig.massageprogramme_status = true;
				
				
				usqueezConfig.statusBarStatus = true;
				// The status text is the programme headword (array index 2) followed by a string
				// resource.
				usqueezConfig.statusMessage = ""+getDetailMainMenu(mCurrentPosition)[2]+
						" "+getString(R.string.top_message);
				 
				mTopBarListener.statusBar_auto();
			
			}else{
				stopAction();
				uSqueezAPI.StopProgram();
				
				if(mViewFlipper.getDisplayedChild() == 0){
				mTopBarListener.backbutton_onOff(0);
			}else{
				mTopBarListener.backbutton_onOff(1);
			}
			
			}
		}else if(v.getId() == 201){
			// The up arrow steps 05:00 to 10:00 to 15:00 and stays at 15:00. Alpha 100 dims the
			// arrow that has reached its limit.
			if(cuurentTimer.getText().equals("15:00")){
				cuurentTimer.setText("15:00");
				btn_up_timer.setAlpha(100);
				btn_down_timer.setAlpha(255);
				

			}else if(cuurentTimer.getText().equals("10:00")){
				cuurentTimer.setText("15:00");
				btn_up_timer.setAlpha(100);
				btn_down_timer.setAlpha(255);
			}else if(cuurentTimer.getText().equals("05:00")){
				cuurentTimer.setText("10:00");
				btn_up_timer.setAlpha(255);
				btn_down_timer.setAlpha(255);
				
			}
			
			
		}else if(v.getId() == 202){
			
			// The down arrow steps 15:00 to 10:00 to 05:00 and stays at 05:00, dimming itself at
			// the bottom.
			if(cuurentTimer.getText().equals("15:00")){
				cuurentTimer.setText("10:00");
				btn_down_timer.setAlpha(255);
				btn_up_timer.setAlpha(255);
			}else if(cuurentTimer.getText().equals("10:00")){
				cuurentTimer.setText("05:00");
				btn_up_timer.setAlpha(255);
				btn_down_timer.setAlpha(100);
			}else if(cuurentTimer.getText().equals("05:00")){
				cuurentTimer.setText("05:00");
				btn_up_timer.setAlpha(255);
				btn_down_timer.setAlpha(100);
			}
		
		}else if(v.getId() == 555){
			// The command goes to uSqueezAPI only while the programme runs. Otherwise only the
			// choice is kept, for the next Start.
			if(vibration){
				image_v.setImageResource(R.drawable.vibration_off);
				if(mCurrentMessage) uSqueezAPI.setAutoVibration(false);
				
			}else{
				image_v.setImageResource(R.drawable.vibration_on);
				if(mCurrentMessage)uSqueezAPI.setAutoVibration(true);
			}
			vibration = !vibration;
			
		}
	}
	/**
	 * Derives the arrow alphas from the current label, using the same values as the click
	 * handlers; onResume calls it so the arrows match the text again.
	 */
	private void changeBtn_upDownTimer(){

		if(cuurentTimer.getText().equals("15:00")){
			
			btn_down_timer.setAlpha(255);
			btn_up_timer.setAlpha(100);
			
			
		}else if(cuurentTimer.getText().equals("10:00")){
			
			btn_up_timer.setAlpha(255);
			btn_down_timer.setAlpha(255);
		}else if(cuurentTimer.getText().equals("05:00")){
			
			btn_up_timer.setAlpha(255);
			btn_down_timer.setAlpha(100);
		}
	
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		changeBtn_upDownTimer();
	}
	
}
