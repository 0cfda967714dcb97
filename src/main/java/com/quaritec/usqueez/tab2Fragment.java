/*
 * Drives a manual massage screen. Ten toggle buttons in four groups (kneading P1/P2, speed
 * low/high, vibration low/high/wave, timer 5/10/15) set boolean flags, and the Start button is
 * enabled only for a valid combination. Starting builds a Bundle of Power, AutoProgMode, Duration
 * and Vibration for uSqueezAPI.muSqueezService, flips the ViewFlipper to its second page and runs
 * a one-second CountDownTimer. Whether a manual program is running is read from the static
 * uSqueezModel fields _AutoProgMode and _Vibration, which other screens share. RC_feedBack resyncs
 * the buttons from those fields. setupTopBarListener must be called before onCreateView, because
 * onCreateView calls the listener straight away.
 */
package com.quaritec.usqueez;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lantaza.android.uSqueezLibrary.uSqueezModel;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the whole selection as plain boolean fields and rebuilds the device message from them on
 * each start or change, so the flags and the button backgrounds must be changed together. Every
 * handler that toggles a flag also swaps the matching drawable (gary for off, black for on).
 */
public class tab2Fragment extends Fragment implements OnClickListener {
	private static final String TAG = "[] tab2Fragment []";

	/**
	 * Root view inflated in onCreateView. Every findViewById in this class goes through it, so no
	 * other method may run before onCreateView has returned a view.
	 */
	private LinearLayout thelayout;
	/**
	 * Displayed child 0 is treated as the selection page and any other child as the running page.
	 * backaction also compares the current view with the ll1 and ll2 views.
	 */
	private ViewFlipper mViewFlipper;
	private TextView ll1_title;
	private TextView detail_headword;
	private TextView detail_description;

	private ImageView detail_picture_;
	/**
	 * Set only through setupTopBarListener. It is dereferenced without a null check in
	 * onCreateView, the stop paths and the timer's onFinish.
	 */
	private topbarListener mTopBarListener;
	private Button btn_start;

	private TextView manual_type0_text;
	private TextView manual_type1_text;
	private TextView manual_type2_text;
	private TextView manual_type3_text;
	private TextView cuurentTimer;
	/**
	 * Tracks whether image_v currently shows the vibration-on icon. The image_v click (id 555)
	 * acts only while it is true.
	 */
	private boolean vibration = true;
	/**
	 * Each group handler writes its own slot with the position clicked: 1 for speed, 2 for
	 * vibration, 3 for timer, holding 0, 1 or 2. Slot 0 is not written in this class.
	 */
	private int[] status = new int[4];
     private ImageView image_v;
	private boolean custom_programme = false;
	/**
	 * Each click handler clears the other members of its group, so a group normally has at most
	 * one flag set.
	 */
	private boolean btn_kneading_P1 = false, btn_kneading_P2 = false;
	private boolean btn_speed_low = false, btn_speed_high = false;
	private boolean btn_Vibration_low = false, btn_Vibration_high = false,
			btn_Vibration_wave = false;
	private boolean btn_timer_5 = false, btn_timer_10 = false, btn_timer_15 = false;
	/**
	 * At most one countdown is live, because every start path cancels the previous one first.
	 */
	private CountDownTimer myCountDownTimer;
	/**
	 * Milliseconds left as of the last tick. Zero means no countdown is counting, and
	 * goManualMessageProgram and RC_feedBack start a new countdown only when it reads zero.
	 */
	private long currentMyCountDownTimer = 0;

	private Button ll2_btn_stop;

	
	/**
	 * Left empty, because the framework re-creates fragments through a no-argument constructor.
	 */
	public tab2Fragment() {
	}

	/**
	 * Returns null, and so shows no view, when there is no container. Otherwise it inflates tab2,
	 * and setup must run before first_init because first_init reads the view fields that setup
	 * assigns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container == null) {
			return null;
		} else {
			custom_programme = false;
			mTopBarListener.backbutton_onOff(0);

			thelayout = (LinearLayout) inflater.inflate(R.layout.tab2, container, false);

			setup();
			first_init();

			return thelayout;
		}
	}

	/**
	 * Must be called before the fragment's view is created; onCreateView, the stop paths and
	 * onFinish all use the listener.
	 */
	public void setupTopBarListener(topbarListener _mTopBarListener) {
		mTopBarListener = _mTopBarListener;
	}

	/**
	 * Returns 0 while the selection page is shown and 1 while the running page is shown.
	 */
	public int getmViewFlipperDisplayedChild() {
		return mViewFlipper.getDisplayedChild();

	}

	/**
	 * Registers a global layout listener that stays attached, so the padding is recomputed after
	 * every layout pass rather than once. The result vertically offsets the top-right block by
	 * half the space the picture leaves in ll2_topup_layout.
	 */
	private void adjustTopPadding() {
		thelayout.findViewById(R.id.ll2_topup_layout).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// Example: a container 300 px high and a picture 200 px wide give (300 -
						// 200) / 2 = 50 px. A picture wider than the container makes the value
						// negative.
						int image_top = (thelayout.findViewById(
								R.id.ll2_topup_layout).getHeight() - detail_picture_
								.getWidth()) / 2;
						// Only the top padding changes. Left, right and bottom are read back from
						// the same view and passed through unchanged.
						thelayout.findViewById(R.id.tab2_topright_layout)
								.setPadding(
										thelayout
												.findViewById(
														R.id.tab2_topright_layout)
												.getPaddingLeft(),
										image_top,
										thelayout
												.findViewById(
														R.id.tab2_topright_layout)
												.getPaddingRight(),
										thelayout
												.findViewById(
														R.id.tab2_topright_layout)
												.getPaddingBottom());

					}
				});
	}

	/**
	 * Looks up the views and applies fonts. The start button, image_v and the stop button get the
	 * fixed ids 11, 555 and 200, which onClick dispatches on. After setId those views can no
	 * longer be found by their layout ids, so only the fields reach them.
	 */
	private void setup() {

		mViewFlipper = (ViewFlipper) thelayout.findViewById(R.id.flipper);

		ll1_title = (TextView) thelayout.findViewById(R.id.ll1_title);
		ll1_title.setTypeface(FontManager.getInstance().font_bold);

		detail_picture_ = (ImageView) thelayout.findViewById(R.id.picture_);
		detail_picture_.setImageResource(R.drawable.manual_massage_big);

		detail_headword = (TextView) thelayout.findViewById(R.id.headword);
		detail_headword.setTypeface(FontManager.getInstance().font_bold);

		detail_description = (TextView) thelayout
				.findViewById(R.id.description);
		detail_description
				.setTypeface(FontManager.getInstance().font_normal);

		// Must come after detail_picture_ is assigned, since the layout listener reads its width.
		adjustTopPadding();

		// manual type
		manual_type0_text = (TextView) thelayout
				.findViewById(R.id.manual_type0_text);
		manual_type0_text.setTypeface(FontManager.getInstance().font_bold);

		manual_type1_text = (TextView) thelayout
				.findViewById(R.id.manual_type1_text);
		manual_type1_text.setTypeface(FontManager.getInstance().font_bold);

		manual_type2_text = (TextView) thelayout
				.findViewById(R.id.manual_type2_text);
		manual_type2_text.setTypeface(FontManager.getInstance().font_bold);

		manual_type3_text = (TextView) thelayout
				.findViewById(R.id.manual_type3_text);
		manual_type3_text.setTypeface(FontManager.getInstance().font_bold);

		cuurentTimer = (TextView) thelayout.findViewById(R.id.cuurentTimer);
		cuurentTimer.setTypeface(FontManager.getInstance().font_bold);
		btn_start = (Button) thelayout.findViewById(R.id.btn_start);
		btn_start.setTypeface(FontManager.getInstance().font_bold);
		btn_start.setTextColor(Color.GRAY);
		btn_start.setId(11);
		btn_start.setOnClickListener(this);

		image_v = (ImageView) thelayout.findViewById(R.id.image_v);
		image_v.setId(555);
		image_v.setOnClickListener(this);

		// ll2 part
		ll2_btn_stop = (Button) thelayout.findViewById(R.id.tab2_start_stop_btn);
		ll2_btn_stop.setTypeface(FontManager.getInstance().font_bold);
		ll2_btn_stop.setId(200);
		ll2_btn_stop.setOnClickListener(this);

		// Wires the ten group buttons and ends with a start-button refresh, so the button state
		// matches the flags before first_init runs.
		handlingll1_btn();

	}

	/**
	 * Maps kneading plus speed to a program code: P1+low=4, P2+low=5, P1+high=6, P2+high=7. Any
	 * missing half gives 0; for example P2 with no speed returns 0. first_init maps the same codes
	 * 4 to 7 back onto the buttons.
	 */
	protected int getMessageProgramCode() {
		if (btn_kneading_P1 && btn_speed_low) {
			return 4;
		} else if (btn_kneading_P2 && btn_speed_low) {
			return 5;
		} else if (btn_kneading_P1 && btn_speed_high) {
			return 6;
		} else if (btn_kneading_P2 && btn_speed_high) {
			return 7;
		}
		return 0;
	}

	/**
	 * Returns 1, 2 or 3 for low, high or wave, and 0 when none is selected. These are the same
	 * values written to uSqueezModel.Vibration and sent as the Vibration byte.
	 */
	protected int getMessageVibration() {
		if (btn_Vibration_low) {
			return 1;
		} else if (btn_Vibration_high) {
			return 2;
		} else if (btn_Vibration_wave) {
			return 3;
		} else {
			return 0;
		}
	}

	/**
	 * Clears the vibration flags and greys the three buttons only. Nothing is sent to the device
	 * here; the image_v click sends setVibration(0) before calling it.
	 */
	protected void stopAllVibration() {
		btn_Vibration_low = false;
		btn_Vibration_high = false;
		btn_Vibration_wave = false;
		thelayout.findViewById(R.id.btn_Vibration_low).setBackgroundResource(
				R.drawable.i_like_button_gary_left);
		thelayout.findViewById(R.id.btn_Vibration_high).setBackgroundResource(
				R.drawable.i_like_button_gary_middle);
		thelayout.findViewById(R.id.btn_Vibration_wave).setBackgroundResource(
				R.drawable.i_like_button_gary_right);
	}

	/**
	 * Duration in minutes, 0 when no timer button is selected. startTimerAction converts it to
	 * milliseconds, and goManualMessageProgram sends it as Duration.
	 */
	protected int getMessageTime() {
		if (btn_timer_5) {
			return 5;
		} else if (btn_timer_10) {
			return 10;
		} else if (btn_timer_15) {
			return 15;
		} else {
			return 0;
		}
	}

	/**
	 * Full opacity (255) and clickable again. It is called on every stop path so a new duration
	 * can be chosen.
	 */
	protected void settingTimerEnable() {

		thelayout.findViewById(R.id.btn_timer_5).getBackground().setAlpha(255);
		thelayout.findViewById(R.id.btn_timer_10).getBackground()
				.setAlpha(255);
		thelayout.findViewById(R.id.btn_timer_15).getBackground()
				.setAlpha(255);

		thelayout.findViewById(R.id.btn_timer_5).setEnabled(true);
		thelayout.findViewById(R.id.btn_timer_10).setEnabled(true);
		thelayout.findViewById(R.id.btn_timer_15).setEnabled(true);
	}

	/**
	 * Dimmed to alpha 100 and unclickable while a program runs, so the duration cannot change
	 * mid-run.
	 */
	protected void settingTimerDisable() {
		thelayout.findViewById(R.id.btn_timer_5).getBackground()
				.setAlpha(100);
		thelayout.findViewById(R.id.btn_timer_10).getBackground()
				.setAlpha(100);
		thelayout.findViewById(R.id.btn_timer_15).getBackground()
				.setAlpha(100);

		thelayout.findViewById(R.id.btn_timer_5).setEnabled(false);
		thelayout.findViewById(R.id.btn_timer_10).setEnabled(false);
		thelayout.findViewById(R.id.btn_timer_15).setEnabled(false);

	}

	/**
	 * Marks a manual program as started, then takes one of two paths. With no kneading selected it
	 * is a vibration-only program: it picks the matching text and writes the level into
	 * uSqueezModel. With kneading selected it sends the program code from getMessageProgramCode,
	 * and the model fields are left as they are. When startprogram is true it sends the Bundle if
	 * the service exists, and it starts a countdown unless one is already counting.
	 */
	private void goManualMessageProgram(boolean startprogram) {
		usqueezConfig.ManualProgramStarted = true;
		usqueezConfig.runningAutoMessage = false;

		Bundle b = new Bundle();

		String[] manualString;
		b.putBoolean("Power", true);
		if (!btn_kneading_P1 && !btn_kneading_P2) {
			if (btn_Vibration_low) {
				manualString = getActivity().getResources().getStringArray(
						R.array.vibration_1);
				uSqueezModel._Vibration = 1;
				uSqueezModel.Vibration = 1;
			} else if (btn_Vibration_high) {
				manualString = getActivity().getResources().getStringArray(
						R.array.vibration_2);
				uSqueezModel._Vibration = 2;
				uSqueezModel.Vibration = 2;
			} else {
				// This else branch is taken whenever neither low nor high is set, giving level 3.
				manualString = getActivity().getResources().getStringArray(
						R.array.vibration_3);
				uSqueezModel._Vibration = 3;
				uSqueezModel.Vibration = 3;
			}
			// The vibration icon is hidden for vibration-only programs; it is shown only when
			// vibration runs on top of kneading.
			image_v.setVisibility(View.INVISIBLE);
			
			// AutoProgMode 0 is put into the Bundle and the model only while the model's mode is
			// below 4. A kneading mode of 4 to 7 already recorded in the model is kept.
			if(uSqueezModel._AutoProgMode < 4){
				b.putByte("AutoProgMode", (byte) 0 );	
				uSqueezModel.AutoProgMode = 0;
				uSqueezModel._AutoProgMode = 0;
			
		
		
			}
		} else {
			if (btn_kneading_P1) {
				manualString = getActivity().getResources().getStringArray(
						R.array.auto_massage_4);
			} else {
				manualString = getActivity().getResources().getStringArray(
						R.array.auto_massage_5);
			}
			// The icon and the vibration flag follow whether any vibration level is selected
			// alongside kneading.
			if (getMessageVibration() == 0) {
				vibration = false;
				image_v.setVisibility(View.INVISIBLE);
			} else {
				vibration = true;
				image_v.setVisibility(View.VISIBLE);
				image_v.setImageResource(R.drawable.vibration_on);
			}

			
			b.putByte("AutoProgMode", (byte) getMessageProgramCode());
			
			
			
			

		}
		
		
		// The string arrays must hold at least three entries: index 2 is the headword and index 0
		// the description.
		detail_headword.setText(manualString[2]);
		detail_description.setText(manualString[0]);
		

		Log.d("tab2", "power=true vibration="+vibration+" Time="+getMessageTime()+" messageProgramCode="+getMessageProgramCode()+" MessageVibration="+getMessageVibration());
		
		// Duration is in minutes. The Vibration key is added only when a level is selected, so
		// with kneading alone the Bundle carries no Vibration entry.
		b.putInt("Duration", (int) getMessageTime());
		if (btn_Vibration_low)
			b.putByte("Vibration", (byte) 1);
		if (btn_Vibration_high)
			b.putByte("Vibration", (byte) 2);
		if (btn_Vibration_wave)
			b.putByte("Vibration", (byte) 3);
		

		// Nothing is sent when the service is not yet bound or startprogram is false; only the
		// screen and model are updated then.
		if (uSqueezAPI.muSqueezService != null && startprogram == true) {
			uSqueezAPI.muSqueezService.setBundle(b);
		}

		// onClick resets the remaining time to 0 before calling this, so pressing Start always
		// begins a fresh countdown.
		if (getCurrentMyCountDownTimer() == 0) {
			startTimerAction();
		}
	}

	/**
	 * Start is allowed only when a timer is chosen and either kneading plus a speed, or no
	 * kneading, no speed and a vibration level. Examples: P1 + high + 10 min gives true; vibration
	 * wave + 5 min gives true; speed low with no kneading gives false; P2 without speed gives
	 * false.
	 */
	private boolean CanStartCheck() {
		if (btn_timer_5 || btn_timer_10 || btn_timer_15) {

		} else {
			return false;
		}

		if (btn_kneading_P1 || btn_kneading_P2) {
			if (btn_speed_low || btn_speed_high) {

			} else {
				return false;
			}

		} else {
			Log.d("XXXXX", "btn_kneading_P1  || btn_kneading_P2 false");
			if (btn_speed_low || btn_speed_high) {
				Log.d("XXXXX",
						"btn_speed_low  || btn_speed_high true , return false");
				return false;
			}
			if (btn_Vibration_low || btn_Vibration_high || btn_Vibration_wave) {
				Log.d("XXXXX",
						"btn_Vibration_low  || btn_Vibration_high || btn_Vibration_wave is  return true");
			} else {
				Log.d("XXXXX",
						"btn_Vibration_low  || btn_Vibration_high || btn_Vibration_wave is  return false");
				return false;
			}
		}

		return true;
	}

	/**
	 * Sends only the new AutoProgMode code while a manual program is active. The speed handlers
	 * call it right after swapping low and high, so the code reflects the new speed.
	 */
	private void SpeedChangeMessage() {

		if (matchPostionAnd_AutoProgMode()) {
			Bundle b = new Bundle();
			b.putByte("AutoProgMode", (byte) getMessageProgramCode());
			if (uSqueezAPI.muSqueezService != null) {
				uSqueezAPI.muSqueezService.setBundle(b);
			}
		}

	}

	/**
	 * Stops the running program but keeps the current selection flags; stopaction clears them. The
	 * model fields are zeroed before LightingTheStartButton, so the running check is false and the
	 * button is judged by CanStartCheck again.
	 */
	private void stopProgramAndUIChange() {
		custom_programme = false;
		usqueezConfig.ManualProgramStarted = false;
		usqueezConfig.massageprogramme_status = false;
		usqueezConfig.statusBarStatus = false;
		stopTimerAction();

		mTopBarListener.backbutton_onOff(0);
		mTopBarListener.stopbutton_onOff(0);

		mTopBarListener.statusBar_auto();
		uSqueezAPI.StopProgram();

		btn_start.setBackgroundResource(R.drawable.drawable_massage_start_button);
		btn_start.setText("Start");
		btn_start.setTextColor(Color.GRAY);

		uSqueezModel._Vibration = 0;
		uSqueezModel._AutoProgMode = 0;
		settingTimerEnable();
		LightingTheStartButton();
		
		
	}

	/**
	 * True when the model shows a manual program: a kneading mode above 3, or mode 0 with a
	 * vibration level. Examples: mode 5 gives true; mode 0 with vibration 2 gives true; mode 2
	 * gives false; mode 0 with vibration 0 gives false.
	 */
	private boolean matchPostionAnd_AutoProgMode() {
		return uSqueezModel._AutoProgMode > 3 || (uSqueezModel._AutoProgMode == 0 && uSqueezModel._Vibration != 0);
	}

	private void printoutLogcat_buttonStatus() {
		Log.d("debug", "btn_kneading_P1=" + btn_kneading_P1
				+ ",btn_kneading_P2=" + btn_kneading_P2);

		Log.d("debug", "btn_speed_low=" + btn_speed_low + ",btn_speed_high="
				+ btn_speed_high);

		Log.d("debug", "btn_Vibration_low=" + btn_Vibration_low
				+ ",btn_Vibration_high=" + btn_Vibration_high
				+ ",btn_Vibration_wave=" + btn_Vibration_wave);
		Log.d("debug", "btn_timer_5=" + btn_timer_5 + ",btn_timer_10="
				+ btn_timer_10 + ",btn_timer_15=" + btn_timer_15);

	}

	/**
	 * Leaves the button untouched while a manual program runs, so a Stop label set elsewhere
	 * stays. Otherwise it shows white and enabled, or the disabled drawable in grey, according to
	 * CanStartCheck.
	 */
	private void LightingTheStartButton() {
		
		printoutLogcat_buttonStatus();
		Log.d("debug", "CanStartCheck="+CanStartCheck());
		
		Log.d("LightingTheStartButton", "matchPostionAnd_AutoProgMode()="+matchPostionAnd_AutoProgMode());	
		if (!matchPostionAnd_AutoProgMode()){
			
			if (CanStartCheck()) {
				btn_start.setBackgroundResource(R.drawable.drawable_massage_start_button);
				btn_start.setTextColor(Color.WHITE);

			} else {
				btn_start.setBackgroundResource(R.drawable.massage_start_disabled);
				btn_start.setTextColor(Color.GRAY);
				if (matchPostionAnd_AutoProgMode()) {
					stopProgramAndUIChange();
				}

			}
			
			btn_start.setEnabled(CanStartCheck());
		}
		

	}

	/**
	 * Acts only after a manual program has started. It sends the selected level, or 0 when none is
	 * left, and updates uSqueezModel.Vibration, leaving _Vibration as it is. The icon shows only
	 * when kneading and a vibration level are both on.
	 */
	private void VibrationClicked() {
		if (usqueezConfig.ManualProgramStarted == true) {
		Bundle b = new Bundle();
			if (btn_Vibration_low) {
				b.putByte("Vibration", (byte) 1);
				uSqueezModel.Vibration = 1;
			} else if (btn_Vibration_high) {
				b.putByte("Vibration", (byte) 2);
				uSqueezModel.Vibration = 2;
			} else if (btn_Vibration_wave) {
				b.putByte("Vibration", (byte) 3);
				uSqueezModel.Vibration = 3;
			} else {
				b.putByte("Vibration", (byte) 0);
				uSqueezModel.Vibration = 0;
			}
			
			if (uSqueezAPI.muSqueezService != null) {
				uSqueezAPI.muSqueezService.setBundle(b);
			}

			if ((btn_kneading_P1 || btn_kneading_P2)
					&& (btn_Vibration_low || btn_Vibration_high || btn_Vibration_wave)) {
				vibration = true;
				image_v.setVisibility(View.VISIBLE);
				image_v.setImageResource(R.drawable.vibration_on);
			} else {
				vibration = false;
				image_v.setVisibility(View.INVISIBLE);

			}
			
			// For a vibration-only program the text is reloaded. It falls to vibration_3 whenever
			// neither low nor high is set.
			if (uSqueezModel._AutoProgMode == 0) {
				String[] manualString;
				if (btn_Vibration_low) {
					manualString = getActivity().getResources().getStringArray(
							R.array.vibration_1);
				} else if (btn_Vibration_high) {
					manualString = getActivity().getResources().getStringArray(
							R.array.vibration_2);
				} else {
					manualString = getActivity().getResources().getStringArray(
							R.array.vibration_3);
				}
				image_v.setVisibility(View.INVISIBLE);
				detail_headword.setText(manualString[2]);
				detail_description.setText(manualString[0]);
			}
		}
	}

	/**
	 * Each of the ten handlers repaints from the flag's old value, then flips it and clears the
	 * other group members. Kneading, speed and vibration handlers may then stop or update a
	 * running program. Every handler ends with LightingTheStartButton.
	 */
	private void handlingll1_btn() {

		((Button) thelayout.findViewById(R.id.btn_kneading_P1)).setTypeface(FontManager.getInstance().font_normal);

		thelayout.findViewById(R.id.btn_kneading_P1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Turning P1 off while a program is active stops that program.
						if (btn_kneading_P1) {
							thelayout.findViewById(R.id.btn_kneading_P1)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_left);

							if (matchPostionAnd_AutoProgMode()||
									(btn_kneading_P1 != true && btn_kneading_P2 != true)) {
								stopProgramAndUIChange();
							}

						} else {
							thelayout.findViewById(R.id.btn_kneading_P1)
									.setBackgroundResource(
											R.drawable.i_like_button_black_left);

						}
						// The flag flips only after the background has been chosen from its old
						// value.
						btn_kneading_P1 = !btn_kneading_P1;

						// Selecting P1 clears P2. If P2 was on while a program ran, that program
						// is stopped.
						if (btn_kneading_P2) {
							thelayout.findViewById(R.id.btn_kneading_P2)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_right);
							btn_kneading_P2 = !btn_kneading_P2;
							
							if (matchPostionAnd_AutoProgMode()||
									(btn_kneading_P1 != true && btn_kneading_P2 != true)) {
								stopProgramAndUIChange();
							}



						}
						
						
						
							// A running vibration-only program (mode 0, vibration set) is stopped
							// by any kneading click, since kneading turns it into another program
							// type.
							if(uSqueezModel._AutoProgMode == 0 && uSqueezModel._Vibration !=0){
							stopProgramAndUIChange();
							}
						
						LightingTheStartButton();
					}
				});

		((Button) thelayout.findViewById(R.id.btn_kneading_P2)).setTypeface(FontManager.getInstance().font_normal);

		thelayout.findViewById(R.id.btn_kneading_P2).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Mirrors the P1 handler. Here the stop checks rely only on whether a
						// program is active.
						if (btn_kneading_P2) {

							thelayout.findViewById(R.id.btn_kneading_P2)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_right);


							if (matchPostionAnd_AutoProgMode()) {
								stopProgramAndUIChange();
							}

						} else {
							thelayout.findViewById(R.id.btn_kneading_P2)
									.setBackgroundResource(
											R.drawable.i_like_button_black_right);

						}
						btn_kneading_P2 = !btn_kneading_P2;
						if (btn_kneading_P1) {
							thelayout.findViewById(R.id.btn_kneading_P1)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_left);
							btn_kneading_P1 = !btn_kneading_P1;
							if (matchPostionAnd_AutoProgMode()) {
								stopProgramAndUIChange();
							}
						}
						
						if(uSqueezModel._AutoProgMode == 0 && uSqueezModel._Vibration!=0){
							stopProgramAndUIChange();
						}
						
						LightingTheStartButton();
					}
				});

		((Button) thelayout.findViewById(R.id.btn_speed_low)).setTypeface(FontManager.getInstance().font_normal);

		thelayout.findViewById(R.id.btn_speed_low).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Turning low off while running stops the program. Turning it on stops the
						// program unless high was on. Swapping from high sends the new code; for
						// example a running P1+high (6) becomes P1+low and sends 4.
						status[1] = 0;
						if (btn_speed_low) {

							thelayout.findViewById(R.id.btn_speed_low)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_left);
							if (matchPostionAnd_AutoProgMode()) {
								stopProgramAndUIChange();
							}

						} else {
							thelayout.findViewById(R.id.btn_speed_low)
									.setBackgroundResource(
											R.drawable.i_like_button_black_left);
							if(matchPostionAnd_AutoProgMode() && btn_speed_high != true){
								stopProgramAndUIChange();
							}

						}

						btn_speed_low = !btn_speed_low;
						if (btn_speed_high) {
							thelayout.findViewById(R.id.btn_speed_high)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_right);
							btn_speed_high = !btn_speed_high;
							if (matchPostionAnd_AutoProgMode()) {
								SpeedChangeMessage();
							}
						}

						LightingTheStartButton();
					}
				});

		((Button) thelayout.findViewById(R.id.btn_speed_high)).setTypeface(FontManager.getInstance().font_normal);

		thelayout.findViewById(R.id.btn_speed_high).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Mirror of the low-speed handler. For example a running P2+low (5)
						// switched to high sends 7.
						status[1] = 1;
						if (btn_speed_high) {
							thelayout.findViewById(R.id.btn_speed_high)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_right);

							if (matchPostionAnd_AutoProgMode()) {
								stopProgramAndUIChange();
							}

						} else {
							thelayout.findViewById(R.id.btn_speed_high)
									.setBackgroundResource(
											R.drawable.i_like_button_black_right);
							if(matchPostionAnd_AutoProgMode() && btn_speed_low != true){
								stopProgramAndUIChange();
							}

						}
						btn_speed_high = !btn_speed_high;
						if (btn_speed_low) {
							thelayout.findViewById(R.id.btn_speed_low)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_left);
							btn_speed_low = !btn_speed_low;
							if (matchPostionAnd_AutoProgMode()) {
								SpeedChangeMessage();
							}
						}

						LightingTheStartButton();
					}

				});

		((Button) thelayout.findViewById(R.id.btn_Vibration_low)).setTypeface(FontManager.getInstance().font_normal);

		thelayout.findViewById(R.id.btn_Vibration_low).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// After the swap, a manual vibration-only run whose last level was just
						// turned off is stopped. Otherwise VibrationClicked sends the change, and
						// it does nothing before a program has started. Example: running mode 0 on
						// low, clicking low clears every level and stops the run.
						status[2] = 0;
						if (btn_Vibration_low) {
							thelayout.findViewById(R.id.btn_Vibration_low)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_left);
						} else {
							thelayout.findViewById(R.id.btn_Vibration_low)
									.setBackgroundResource(
											R.drawable.i_like_button_black_left);

						}
						btn_Vibration_low = !btn_Vibration_low;
						if (btn_Vibration_high) {
							thelayout
									.findViewById(R.id.btn_Vibration_high)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_middle);
							btn_Vibration_high = !btn_Vibration_high;
						} else if (btn_Vibration_wave) {
							thelayout
									.findViewById(R.id.btn_Vibration_wave)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_right);
							btn_Vibration_wave = !btn_Vibration_wave;
						}

						
						if (usqueezConfig.ManualProgramStarted != true || uSqueezModel._AutoProgMode != 0
								|| btn_Vibration_low || btn_Vibration_high
								|| btn_Vibration_wave) {
							VibrationClicked();
						} 

						else {
							stopProgramAndUIChange();
						}
						

						LightingTheStartButton();

					}

				});

		((Button) thelayout.findViewById(R.id.btn_Vibration_high)).setTypeface(FontManager.getInstance().font_normal);

		thelayout.findViewById(R.id.btn_Vibration_high).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same rules as the low handler, applied to the high level.
						status[2] = 1;
						if (btn_Vibration_high) {
							thelayout
									.findViewById(R.id.btn_Vibration_high)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_middle);

						} else {
							thelayout
									.findViewById(R.id.btn_Vibration_high)
									.setBackgroundResource(
											R.drawable.i_like_button_black_middle);

						}
						btn_Vibration_high = !btn_Vibration_high;
						if (btn_Vibration_low) {
							thelayout.findViewById(R.id.btn_Vibration_low)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_left);
							btn_Vibration_low = !btn_Vibration_low;
						} else if (btn_Vibration_wave) {
							thelayout
									.findViewById(R.id.btn_Vibration_wave)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_right);
							btn_Vibration_wave = !btn_Vibration_wave;
						}
						
						if (usqueezConfig.ManualProgramStarted != true || uSqueezModel._AutoProgMode != 0
								|| btn_Vibration_low
								|| btn_Vibration_high
								|| btn_Vibration_wave) {
							VibrationClicked();
						} else {
							stopProgramAndUIChange();
						}
						
						
						LightingTheStartButton();

					}

				});

		((Button) thelayout.findViewById(R.id.btn_Vibration_wave)).setTypeface(FontManager.getInstance().font_normal);

		thelayout.findViewById(R.id.btn_Vibration_wave).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same rules as the low handler, applied to the wave level.
						status[2] = 2;
						if (btn_Vibration_wave) {
							thelayout
									.findViewById(R.id.btn_Vibration_wave)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_right);

						} else {
							thelayout
									.findViewById(R.id.btn_Vibration_wave)
									.setBackgroundResource(
											R.drawable.i_like_button_black_right);

						}
						btn_Vibration_wave = !btn_Vibration_wave;
						if (btn_Vibration_low) {
							thelayout.findViewById(R.id.btn_Vibration_low)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_left);
							btn_Vibration_low = !btn_Vibration_low;
						} else if (btn_Vibration_high) {
							thelayout
									.findViewById(R.id.btn_Vibration_high)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_middle);
							btn_Vibration_high = !btn_Vibration_high;
						}

					
						
						if (usqueezConfig.ManualProgramStarted != true || uSqueezModel._AutoProgMode != 0
								|| btn_Vibration_low
								|| btn_Vibration_high
								|| btn_Vibration_wave) {
							VibrationClicked();
						} else {
							stopProgramAndUIChange();
						}
						
						LightingTheStartButton();

					}

				});

		// timer
		((Button) thelayout.findViewById(R.id.btn_timer_5)).setTypeface(FontManager.getInstance().font_normal);

		thelayout.findViewById(R.id.btn_timer_5).setOnClickListener(
				new OnClickListener() {

					// timer 5 is clicked
					@Override
					public void onClick(View v) {
						// Timer clicks only refresh the start button. The timer row is disabled
						// while a program runs, so no device message is needed.
						status[3] = 0;
						if (btn_timer_5) {
							thelayout.findViewById(R.id.btn_timer_5)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_left);

						} else {
							thelayout.findViewById(R.id.btn_timer_5)
									.setBackgroundResource(
											R.drawable.i_like_button_black_left);

						}
						btn_timer_5 = !btn_timer_5;
						if (btn_timer_10) {

							thelayout.findViewById(R.id.btn_timer_10)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_middle);
							btn_timer_10 = !btn_timer_10;
						} else if (btn_timer_15) {
							thelayout.findViewById(R.id.btn_timer_15)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_right);
							btn_timer_15 = !btn_timer_15;
						}

						LightingTheStartButton();

					}

				});

		((Button) thelayout.findViewById(R.id.btn_timer_10)).setTypeface(FontManager.getInstance().font_normal);

		thelayout.findViewById(R.id.btn_timer_10).setOnClickListener(
				new OnClickListener() {

					// timer 10 is clicked
					@Override
					public void onClick(View v) {
						// Same selection rules as the 5-minute button, for 10 minutes.
						status[3] = 1;
						if (btn_timer_10) {
							thelayout.findViewById(R.id.btn_timer_10)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_middle);
						} else {
							thelayout.findViewById(R.id.btn_timer_10)
									.setBackgroundResource(
											R.drawable.i_like_button_black_middle);

						}
						btn_timer_10 = !btn_timer_10;
						if (btn_timer_5) {

							thelayout.findViewById(R.id.btn_timer_5)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_left);
							btn_timer_5 = !btn_timer_5;
						} else if (btn_timer_15) {
							thelayout.findViewById(R.id.btn_timer_15)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_right);
							btn_timer_15 = !btn_timer_15;
						}
						LightingTheStartButton();
					}

				});

		((Button) thelayout.findViewById(R.id.btn_timer_15)).setTypeface(FontManager.getInstance().font_normal);

		thelayout.findViewById(R.id.btn_timer_15).setOnClickListener(
				new OnClickListener() {

					// timer 15 is clicked
					@Override
					public void onClick(View v) {
						// Same selection rules as the 5-minute button, for 15 minutes.
						status[3] = 2;
						if (btn_timer_15) {
							thelayout.findViewById(R.id.btn_timer_15)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_right);
						} else {
							thelayout.findViewById(R.id.btn_timer_15)
									.setBackgroundResource(
											R.drawable.i_like_button_black_right);

						}
						btn_timer_15 = !btn_timer_15;
						if (btn_timer_10) {

							thelayout.findViewById(R.id.btn_timer_10)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_middle);
							btn_timer_10 = !btn_timer_10;
						} else if (btn_timer_5) {
							thelayout.findViewById(R.id.btn_timer_5)
									.setBackgroundResource(
											R.drawable.i_like_button_gary_left);
							btn_timer_5 = !btn_timer_5;
						}
						
						LightingTheStartButton();

					}

				});
		LightingTheStartButton();
	}

	/**
	 * Returns true only when neither page branch applies, for example on the selection page with
	 * no manual program. On the selection page with a running program it moves to the running
	 * page; on the running page it returns to selection. Either flip happens only while
	 * massageprogramme_status is true.
	 */
	public boolean backaction() {

		if (mViewFlipper.getCurrentView() == thelayout.findViewById(R.id.ll1)
				&& matchPostionAnd_AutoProgMode()) {
			if (usqueezConfig.massageprogramme_status == true) {

				usqueezConfig.backbutton
						.setImageResource(R.drawable.navigationbar_back);
				if (btn_kneading_P1 || btn_kneading_P2) {
					if (btn_Vibration_low || btn_Vibration_high
							|| btn_Vibration_wave) {
						vibration = true;
						image_v.setVisibility(View.VISIBLE);
						image_v.setImageResource(R.drawable.vibration_on);
					} else {
						vibration = false;
						image_v.setVisibility(View.INVISIBLE);
					}
				}
				mViewFlipper.showNext();
			}

		} else if (mViewFlipper.getCurrentView() == thelayout
				.findViewById(R.id.ll2)) {
			if (usqueezConfig.massageprogramme_status == true) {
				mViewFlipper.showPrevious();
				 usqueezConfig.backbutton
				 .setImageResource(R.drawable.navigation_bar_forward);
				// The top stop button is turned on only for modes 1 to 3, which the manual check
				// excludes.
				if (uSqueezModel._AutoProgMode <= 3 && uSqueezModel._AutoProgMode != 0) {
					Log.d(TAG, Thread.currentThread().getStackTrace()[3].getLineNumber()
							+ "this.mTopBarListener.stopbutton_onOff(1)");
					mTopBarListener.stopbutton_onOff(1);
				} else {
					mTopBarListener.stopbutton_onOff(0);
				}

			}

		} else {
			return true;
		}
		return false;
	}


	/**
	 * Rebuilds the screen from uSqueezModel when the view is created during a manual program. Mode
	 * 0 restores the vibration level; modes 4 to 7 restore kneading and speed. It then shows Stop
	 * and resumes the countdown. When no manual program is active it only refreshes the start
	 * button.
	 */
	public void first_init() {
		Log.d(TAG, "first_init");
			if (uSqueezModel._AutoProgMode > 3
					|| (uSqueezModel._AutoProgMode == 0 && uSqueezModel._Vibration != 0)) {

			custom_programme = true;
			if (uSqueezModel._AutoProgMode == 0) {
				
				// Only the 15-minute background changes here; the btn_timer_15 flag stays false in
				// this path.
				thelayout.findViewById(R.id.btn_timer_15).setBackgroundResource(
						R.drawable.i_like_button_black_right);
				
				if (uSqueezModel._Vibration == 1) {
					btn_Vibration_low = true;
					thelayout.findViewById(R.id.btn_Vibration_low)
							.setBackgroundResource(
									R.drawable.i_like_button_black_left);

				}
				if (uSqueezModel._Vibration == 2) {
					btn_Vibration_high = true;
					thelayout.findViewById(R.id.btn_Vibration_high)
							.setBackgroundResource(
									R.drawable.i_like_button_black_middle);

				}
				if (uSqueezModel._Vibration == 3) {
					btn_Vibration_wave = true;
					thelayout.findViewById(R.id.btn_Vibration_wave)
							.setBackgroundResource(
									R.drawable.i_like_button_black_right);

				}
				String[] manualString;
				// The description is picked from the vibration flags, set above from _Vibration.
				if (btn_Vibration_low) {
					manualString = getActivity().getResources().getStringArray(
							R.array.vibration_1);
					uSqueezModel._Vibration = 1;
					uSqueezModel.Vibration = 1;
				} else if (btn_Vibration_high) {
					manualString = getActivity().getResources().getStringArray(
							R.array.vibration_2);
					uSqueezModel._Vibration = 2;
					uSqueezModel.Vibration = 2;
				} else {
					manualString = getActivity().getResources().getStringArray(
							R.array.vibration_3);
					uSqueezModel._Vibration = 3;
					uSqueezModel.Vibration = 3;
				}
				image_v.setVisibility(View.INVISIBLE);
				detail_headword.setText(manualString[2]);
				detail_description.setText(manualString[0]);
			} else if (uSqueezModel._AutoProgMode == 4) {
				btn_kneading_P1 = true;
				btn_speed_low = true;
				thelayout.findViewById(R.id.btn_kneading_P1).setBackgroundResource(
						R.drawable.i_like_button_black_left);
				thelayout.findViewById(R.id.btn_speed_low).setBackgroundResource(
						R.drawable.i_like_button_black_left);
			} else if (uSqueezModel._AutoProgMode == 5) {
				btn_kneading_P2 = true;
				btn_speed_low = true;
				thelayout.findViewById(R.id.btn_kneading_P2).setBackgroundResource(
						R.drawable.i_like_button_black_right);
				thelayout.findViewById(R.id.btn_speed_low).setBackgroundResource(
						R.drawable.i_like_button_black_left);
			} else if (uSqueezModel._AutoProgMode == 6) {
				btn_kneading_P1 = true;
				btn_speed_high = true;
				thelayout.findViewById(R.id.btn_kneading_P1).setBackgroundResource(
						R.drawable.i_like_button_black_left);
				thelayout.findViewById(R.id.btn_speed_high).setBackgroundResource(
						R.drawable.i_like_button_black_right);
			} else if (uSqueezModel._AutoProgMode == 7) {
				btn_kneading_P2 = true;
				btn_speed_high = true;
				thelayout.findViewById(R.id.btn_kneading_P2).setBackgroundResource(
						R.drawable.i_like_button_black_right);
				thelayout.findViewById(R.id.btn_speed_high).setBackgroundResource(
						R.drawable.i_like_button_black_right);
			}
			usqueezConfig.backbutton
					.setImageResource(R.drawable.navigation_bar_forward);
			// Start becomes Stop. The later LightingTheStartButton call leaves it alone because a
			// program is active.
			btn_start
					.setBackgroundResource(R.drawable.drawable_massage_stop_button);
			btn_start.setText("Stop");
			btn_start.setTextColor(Color.WHITE);
			mTopBarListener.backbutton_onOff(1);
			
			// Resumes from the globally stored remaining milliseconds; with 0 or less no countdown
			// is started.
			if (usqueezConfig.GolbalmillisUntilFinished > 0) {
				startCustomTimerAction(usqueezConfig.GolbalmillisUntilFinished);
			}

		}
			LightingTheStartButton();

	}

	/**
	 * Only turns the top stop button off when a manual program is active; otherwise it leaves it
	 * unchanged.
	 */
	public void recheckingStopButton() {
		if (uSqueezModel._AutoProgMode > 3
				|| (uSqueezModel._AutoProgMode == 0 && uSqueezModel._Vibration != 0)) {
			mTopBarListener.stopbutton_onOff(0);

		}
		
		
		
	}

	/**
	 * With no manual program it clears the selection, re-enables the timers and hides back.
	 * Otherwise it makes sure the running page is shown, locks the timers and keeps the Stop
	 * button usable. Both cases then realign the top stop and back buttons.
	 */
	public void reChecking() {
		Log.d("tag2", "rechecking again");
		if (!(uSqueezModel._AutoProgMode > 3) && !(uSqueezModel._AutoProgMode == 0 && uSqueezModel._Vibration != 0)) {
			Log.d("tag2", "rechecking again outside");
			settingTimerEnable();
			clear_ll1();
			mTopBarListener.backbutton_onOff(0);
			LightingTheStartButton();

		
		} else {
			Log.d("tag2", "rechecking again inside");
			if (mViewFlipper.getDisplayedChild() == 0) {
				mViewFlipper.showNext();
				if (usqueezConfig.massageprogramme_status == true) {
					usqueezConfig.backbutton
							.setImageResource(R.drawable.navigationbar_back);
				}
			}
			settingTimerDisable();
			btn_start.setEnabled(true);
			mTopBarListener.backbutton_onOff(1);

		}
		Log.i("tab2","reset Top Bar ");
		resetTopStopButton();
		resetTopBackButton();
	}

	/**
	 * Resets the screen and the shared status flags. It does not call StopProgram or zero the
	 * model fields; stopaction does those before calling it.
	 */
	public void stopAction_TAB2() {
		custom_programme = false;
		usqueezConfig.ManualProgramStarted = false;
		usqueezConfig.massageprogramme_status = false;
		usqueezConfig.statusBarStatus = false;
		if (mViewFlipper.getDisplayedChild() != 0) {
			mViewFlipper.showPrevious();
		}
		btn_start
				.setBackgroundResource(R.drawable.drawable_massage_start_button);
		btn_start.setText("Start");
		btn_start.setTextColor(Color.GRAY);
		
		// Cancels the countdown but leaves currentMyCountDownTimer at its last value; RC_feedBack
		// sets it to 0 afterwards.
		stopTimerAction();

		mTopBarListener.backbutton_onOff(0);
		mTopBarListener.stopbutton_onOff(0);

		clear_ll1();
		settingTimerEnable();
		LightingTheStartButton();
		mTopBarListener.statusBar_auto();
	}

	/**
	 * Tells the device to stop, then zeroes _Vibration and _AutoProgMode. This has to happen
	 * before LightingTheStartButton, which skips its update while the model still shows a program.
	 * stopAction_TAB2 then repeats the screen reset and returns to the selection page.
	 */
	private void stopaction() {
		uSqueezAPI.StopProgram();
		
		custom_programme = false;
		usqueezConfig.ManualProgramStarted = false;
		mTopBarListener.statusBar_auto();
		btn_start
				.setBackgroundResource(R.drawable.drawable_massage_start_button);
		btn_start.setText("Start");
		btn_start.setTextColor(Color.GRAY);

		uSqueezModel._Vibration = 0;
		uSqueezModel._AutoProgMode = 0;

		settingTimerEnable();
		clear_ll1();
		LightingTheStartButton();
		stopAction_TAB2();
	}

	/**
	 * Back is shown only on the running page.
	 */
	public  void resetTopBackButton() {
		if (mViewFlipper.getDisplayedChild() == 0) {
			mTopBarListener.backbutton_onOff(0);
		} else {
			mTopBarListener.backbutton_onOff(1);
		}
	}

	/**
	 * The top stop button is on only for modes 1 to 3. Manual modes (0 or above 3) are stopped
	 * through this screen's own Stop button.
	 */
	public  void resetTopStopButton() {
		uSqueezModel.print_String();

		if (uSqueezModel._AutoProgMode > 3 || uSqueezModel._AutoProgMode == 0) {
			Log.d("debug", "##### Stop button turn off ");
			mTopBarListener.stopbutton_onOff(0);
		} else {
			Log.d("debug", "##### Stop button turn on ");
			mTopBarListener.stopbutton_onOff(1);
		}
	}

	/**
	 * Clears all ten flags and greys every group button. It does not touch the model, image_v or
	 * the countdown.
	 */
	private void clear_ll1() {

		btn_kneading_P1 = false;
		btn_kneading_P2 = false;
		btn_speed_low = false;
		btn_speed_high = false;
		btn_Vibration_low = false;
		btn_Vibration_high = false;
		btn_Vibration_wave = false;
		btn_timer_5 = false;
		btn_timer_10 = false;
		btn_timer_15 = false;

		thelayout.findViewById(R.id.btn_Vibration_low).setBackgroundResource(
				R.drawable.i_like_button_gary_left);
		thelayout.findViewById(R.id.btn_Vibration_high).setBackgroundResource(
				R.drawable.i_like_button_gary_middle);
		thelayout.findViewById(R.id.btn_Vibration_wave).setBackgroundResource(
				R.drawable.i_like_button_gary_right);

		thelayout.findViewById(R.id.btn_timer_5).setBackgroundResource(
				R.drawable.i_like_button_gary_left);
		thelayout.findViewById(R.id.btn_timer_10).setBackgroundResource(
				R.drawable.i_like_button_gary_middle);
		thelayout.findViewById(R.id.btn_timer_15).setBackgroundResource(
				R.drawable.i_like_button_gary_right);

		thelayout.findViewById(R.id.btn_kneading_P1).setBackgroundResource(
				R.drawable.i_like_button_gary_left);
		thelayout.findViewById(R.id.btn_kneading_P2).setBackgroundResource(
				R.drawable.i_like_button_gary_right);
		thelayout.findViewById(R.id.btn_speed_high).setBackgroundResource(
				R.drawable.i_like_button_gary_right);
		thelayout.findViewById(R.id.btn_speed_low).setBackgroundResource(
				R.drawable.i_like_button_gary_left);
	}

	/**
	 * Copies uSqueezModel._Vibration onto the vibration buttons and icon; any value outside 0 to 3
	 * changes nothing. Cases 1 to 3 set only the chosen flag and do not clear the others.
	 */
	public void changeVibrationBtn() {
		Log.d(TAG, " @@@ changeVibrationBtn");

		switch (uSqueezModel._Vibration) {
		case 0:
			image_v.setVisibility(View.INVISIBLE);

			btn_Vibration_low = false;
			btn_Vibration_high = false;
			btn_Vibration_wave = false;
			thelayout.findViewById(R.id.btn_Vibration_low)
					.setBackgroundResource(R.drawable.i_like_button_gary_left);
			thelayout.findViewById(R.id.btn_Vibration_high)
					.setBackgroundResource(R.drawable.i_like_button_gary_middle);
			thelayout
					.findViewById(R.id.btn_Vibration_wave)
					.setBackgroundResource(R.drawable.i_like_button_gary_right);
			break;
		case 1:
			image_v.setVisibility(View.VISIBLE);

			btn_Vibration_low = true;
			thelayout.findViewById(R.id.btn_Vibration_low)
					.setBackgroundResource(R.drawable.i_like_button_black_left);
			thelayout.findViewById(R.id.btn_Vibration_high)
					.setBackgroundResource(R.drawable.i_like_button_gary_middle);
			thelayout
					.findViewById(R.id.btn_Vibration_wave)
					.setBackgroundResource(R.drawable.i_like_button_gary_right);
			break;
		case 2:
			image_v.setVisibility(View.VISIBLE);
             btn_Vibration_high = true;
			thelayout.findViewById(R.id.btn_Vibration_low)
					.setBackgroundResource(R.drawable.i_like_button_gary_left);
			thelayout.findViewById(R.id.btn_Vibration_high)
					.setBackgroundResource(
							R.drawable.i_like_button_black_middle);
			thelayout
					.findViewById(R.id.btn_Vibration_wave)
					.setBackgroundResource(R.drawable.i_like_button_gary_right);
			break;
		case 3:
			image_v.setVisibility(View.VISIBLE);

			btn_Vibration_wave = true;
			thelayout.findViewById(R.id.btn_Vibration_low)
					.setBackgroundResource(R.drawable.i_like_button_gary_left);
			thelayout.findViewById(R.id.btn_Vibration_high)
					.setBackgroundResource(R.drawable.i_like_button_gary_middle);
			thelayout.findViewById(R.id.btn_Vibration_wave)
					.setBackgroundResource(
							R.drawable.i_like_button_black_right);
			break;
		}

	}

	/**
	 * Resyncs the screen after the device state changes, starting from a cleared selection. A
	 * vibration-only program in the model is shown as running with 15 minutes, and the Auto tab is
	 * stopped. Any other state runs the full stop reset.
	 */
	public void RC_feedBack() {

		Log.d(TAG,"RC_feedBACK , uSqueezModel._AutoProgMode="+uSqueezModel._AutoProgMode+" , uSqueezModel._Vibration="+uSqueezModel._Vibration+",usqueezConfig.ManualProgramStarted"+usqueezConfig.ManualProgramStarted);


		clear_ll1();
		if (uSqueezModel._AutoProgMode == 0 && uSqueezModel._Vibration != 0 ) {

			changeVibrationBtn();
			// Unlike first_init, the 15-minute flag is set as well as its background, so
			// CanStartCheck sees a timer.
			btn_timer_15 = true;
			this.thelayout.findViewById(R.id.btn_timer_15).setBackgroundResource(
					R.drawable.i_like_button_black_right);
			
			usqueezConfig.ManualProgramStarted = true;
			usqueezConfig.runningAutoMessage = false;
			
			String[] manualString;
			if (btn_Vibration_low) {
				manualString = getActivity().getResources().getStringArray(
						R.array.vibration_1);
				uSqueezModel._Vibration = 1;
				uSqueezModel.Vibration = 1;
			} else if (btn_Vibration_high) {
				manualString = getActivity().getResources().getStringArray(
						R.array.vibration_2);
				uSqueezModel._Vibration = 2;
				uSqueezModel.Vibration = 2;
			} else {
				manualString = getActivity().getResources().getStringArray(
						R.array.vibration_3);
				uSqueezModel._Vibration = 3;
				uSqueezModel.Vibration = 3;
			}
			image_v.setVisibility(View.INVISIBLE);

			detail_headword.setText(manualString[2]);
			detail_description.setText(manualString[0]);
			
			if (getCurrentMyCountDownTimer() == 0) {
				startTimerAction();
			}
			
			// The Auto tab fragment may not exist, hence the null check. When it does, its program
			// is stopped so only this manual program appears as running.
			tab1Fragment frag = (tab1Fragment) getFragmentManager()
					.findFragmentByTag("Auto");
			if(frag != null){
				frag.stopAction();
			}
			usqueezConfig.backbutton
					.setImageResource(R.drawable.navigationbar_back);
			btn_start
					.setBackgroundResource(R.drawable.drawable_massage_stop_button);
			btn_start.setText("Stop");
			btn_start.setTextColor(Color.WHITE);
			btn_start.setEnabled(true);
			if (mViewFlipper.getDisplayedChild() == 0) {
				mViewFlipper.setDisplayedChild(1);
			}
			mTopBarListener.backbutton_onOff(1);
			usqueezConfig.massageprogramme_status = true;
			usqueezConfig.statusBarStatus = true;
			usqueezConfig.statusMessage = "Manual "
					+ getString(R.string.top_message_manual);
			usqueezConfig.statusText.setText(usqueezConfig.statusMessage);

			mTopBarListener.statusBar_auto();
			settingTimerDisable();

			LightingTheStartButton();
		} else {
			Log.d(TAG, "RC_feedBACK : stop program");
			usqueezConfig.ManualProgramStarted = false;
			mTopBarListener.statusBar_auto();
			btn_start
					.setBackgroundResource(R.drawable.drawable_massage_start_button);
			btn_start.setText("Start");
			btn_start.setTextColor(Color.GRAY);
			settingTimerEnable();
			clear_ll1();
			stopAction_TAB2();
			LightingTheStartButton();
			// Zeroing the remaining time lets the next start or feedback begin a new countdown;
			// the cancel in stopAction_TAB2 does not reset it.
			setCurrentMyCountDownTimer(0);
		}
		

	}

	/**
	 * Dispatches on the ids assigned in setup. 11 is Start/Stop, chosen by whether a manual
	 * program is active. 200 always stops. 555 turns vibration off during a program.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == 11) {

			if (!matchPostionAnd_AutoProgMode()) {
				mViewFlipper.showNext();
				// Forces goManualMessageProgram to start a fresh countdown instead of keeping a
				// previous one.
				setCurrentMyCountDownTimer(0);
				goManualMessageProgram(true);
				
				tab1Fragment frag = (tab1Fragment) getFragmentManager()
						.findFragmentByTag("Auto");
				if(frag != null){
					frag.stopAction();
				}
				
				usqueezConfig.backbutton
						.setImageResource(R.drawable.navigationbar_back);

				btn_start
						.setBackgroundResource(R.drawable.drawable_massage_stop_button);
				btn_start.setText("Stop");
				btn_start.setTextColor(Color.WHITE);
				mTopBarListener.backbutton_onOff(1);


				custom_programme = true;

				usqueezConfig.massageprogramme_status = true;

				usqueezConfig.statusBarStatus = true;
				usqueezConfig.statusMessage = "Manual "
						+ getString(R.string.top_message_manual);
				usqueezConfig.statusText.setText(usqueezConfig.statusMessage);
				mTopBarListener.statusBar_auto();
				// The timer buttons are locked for the run; every stop path re-enables them.
				settingTimerDisable();
			} else {
				stopaction();
			}

		} else if (v.getId() == 200) {
			stopaction();

		} else if (v.getId() == 555) {
			// Acts only during a manual program with the vibration icon on. It sends level 0,
			// hides the icon and clears the flags, but leaves uSqueezModel unchanged.
			if (matchPostionAnd_AutoProgMode()) {
				if (vibration == true) {
					
					uSqueezAPI.setVibration(0);
					image_v.setVisibility(View.INVISIBLE);
					stopAllVibration();
					vibration = false;
				}
			}
		}

	}

	/**
	 * Minutes from the selected timer button, 0 when none is selected.
	 */
	private int getCurrentTimer() {
		return getMessageTime();

	}

	/**
	 * Cancels without firing onFinish, so the shown time and the stored remaining value stay as
	 * they were.
	 */
	public void stopTimerAction() {
		if (myCountDownTimer != null) {
			myCountDownTimer.cancel();
		}

	}

	/**
	 * totalTime is in milliseconds. onTick stores the remaining time and shows it as mm:ss.
	 * onFinish resets the screen to Start without sending a stop to the device.
	 */
	private void startCustomTimerAction(long totalTime) {
		// Ticks once per second. The previous countdown is cancelled first, so only one stays live.
		stopTimerAction();
		myCountDownTimer = new CountDownTimer(totalTime, 1000) {

			// Example: 605000 ms is 605 s, giving 10 minutes and 5 seconds, shown as "10:05".
			// Minutes wrap at 60, so 3600000 ms shows "00:00".
			private String CalculationTime(long millisUntilFinished){
				int seconds = (int) (millisUntilFinished / 1000) % 60 ;
				int minutes = (int) ((millisUntilFinished / (1000*60)) % 60);
				String m;
				if(minutes<10) m = "0"+minutes; else m = ""+minutes;
				if(seconds<10) m = m+":"+"0"+seconds; else m = m+":"+seconds;
				return m;

			}

			@Override
			public void onTick(long millisUntilFinished) {
				setCurrentMyCountDownTimer(millisUntilFinished);      
				cuurentTimer.setText(CalculationTime(millisUntilFinished));

			}

			// Returns to the selection page, unlocks the timers and zeroes the stored remaining
			// time so the next start counts afresh. The selection flags and model fields are kept.
			@Override
			public void onFinish() {

				usqueezConfig.massageprogramme_status = false;
				usqueezConfig.statusBarStatus = false;
				mTopBarListener.statusBar_auto();
				mTopBarListener.stopbutton_onOff(0);
				if (mViewFlipper.getDisplayedChild() != 0) {
					mViewFlipper.showPrevious();
				}
				btn_start
						.setBackgroundResource(R.drawable.drawable_massage_start_button);
				btn_start.setText("Start");
				btn_start.setTextColor(Color.GRAY);
				settingTimerEnable();

				usqueezConfig.massageprogramme_status = false;
				setCurrentMyCountDownTimer(0);
			}
		}.start();
	}

	/**
	 * Converts the selected minutes to milliseconds, for example 15 gives 900000. With no timer
	 * selected totalTime is 0.
	 */
	private void startTimerAction() {
		stopTimerAction();
		long totalTime = TimeUnit.MILLISECONDS.convert(getCurrentTimer(),
				TimeUnit.MINUTES);

		Log.d("timerAction", getCurrentTimer() + " : " + totalTime);

		startCustomTimerAction(totalTime);

	}

	/**
	 * Read by goManualMessageProgram and RC_feedBack; 0 means no countdown is counting.
	 */
	public long getCurrentMyCountDownTimer() {
		return currentMyCountDownTimer;
	}

	/**
	 * Written on every tick, and set to 0 before a start and after a finish or a feedback stop.
	 */
	public void setCurrentMyCountDownTimer(long currentMyCountDownTimer) {
		this.currentMyCountDownTimer = currentMyCountDownTimer;
	}

}
