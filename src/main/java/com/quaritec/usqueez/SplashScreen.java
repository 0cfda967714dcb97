package com.quaritec.usqueez;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * Shows the logo animations, then opens the pairing screen after 3.5 s, or sooner if the screen is
 * touched.
 */
public class SplashScreen extends Activity {

	// Splash screen timer in milliseconds
	protected int _splashTime = 3500;
	protected boolean _active = true;

	private void setupFont(){
		FontManager.getInstance().setupFont(this);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.logofadein);
		Animation anim_bg = AnimationUtils.loadAnimation(this,
				R.anim.logo_bg_fadein);


		ImageView osim_logo_bg = (ImageView) findViewById(R.id.osim_logo_bg);
		osim_logo_bg.startAnimation(anim_bg);

		ImageView osim_logo = (ImageView) findViewById(R.id.osim_logo);    
		osim_logo.startAnimation(anim);   

		setupFont();

		usqueezConfig.displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(usqueezConfig.displaymetrics);

		// thread for displaying the SplashScreen
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Polls every 100 ms, so 3500 ms is 35 polls; a touch clears _active and ends
					// the wait at the next poll.
					while(_active && (waited < _splashTime)) {
						sleep(100);
						if(_active) {
							waited += 100;
						}
					}
				} catch(InterruptedException e) {
					// do nothing
				} finally {
					// This runs in finally, so the next screen opens even if the sleep is
					// interrupted, unless back has already closed this screen.
					if (!isFinishing()) {
						Intent it = new Intent("com.quaritec.usqueez.USqueezAndroidActivity");
						startActivity(it);
						overridePendingTransition(R.anim.up_from_bottom, R.anim.up_from_bottom_rev);
						finish();
					}
				}
			}
		};
		splashTread.start();

	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if(evt.getAction() == MotionEvent.ACTION_DOWN) {
			// Only the initial press counts; later move or up events do not change the flag.
			_active = false;
		}
		return true;
	}
}
