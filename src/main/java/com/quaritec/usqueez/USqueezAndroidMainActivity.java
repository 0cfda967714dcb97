/*
 * Hosts the tab screen once the shared Bluetooth link is in state 3, or in debug mode; otherwise
 * it sends the user back to the pairing screen and finishes. While shown it sets itself as
 * uSqueezAPI._act and listens for adapter state changes with uSqueezAPI.mReceiver, and on destroy
 * it stops the service and resets shared state.
 */
package com.quaritec.usqueez;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.lantaza.android.uSqueezLibrary.uSqueezModel;

public class USqueezAndroidMainActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if ((uSqueezAPI.Connection != 3) && (!usqueezConfig.DEBUG)) {
			Intent it = new Intent(getBaseContext(), USqueezAndroidActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			USqueezAndroidMainActivity.this.startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		} else {
			setContentView(R.layout.tabcontrol);

			uSqueezAPI._act = this;
			IntentFilter filter;
			filter= new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(uSqueezAPI.mReceiver, filter);
		}
	}	

	public static void SetonBackPressedListener(onBackPressedListener __onBackPressedListener)
	{
		_onBackPressedListener = (onBackPressedListener)__onBackPressedListener;
	}

	private static onBackPressedListener _onBackPressedListener;


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Inside try because after the redirect branch the receiver was never registered, so
		// unregisterReceiver throws and is caught here.
		try{
			usqueezConfig.QuitApp = true;
			uSqueezAPI.firstPair = true;
			uSqueezModel.resetvalue();
			if (uSqueezAPI.muSqueezService != null){
				uSqueezAPI.muSqueezService.stop();
				uSqueezAPI.muSqueezService = null;
			}
			this.unregisterReceiver(uSqueezAPI.mReceiver);
		}catch(Exception ex){ex.printStackTrace();}

		Log.d("uSqueezAndroidMain", "on - Destroy -");
	}

	@Override
	public void onBackPressed()
	{
		Log.v("USqueezAndroidMainActivity", "onBackPressed");
		// Back only leaves when a listener is set and returns true, which then finishes and ends
		// the process; otherwise the press is consumed with no effect.
		if(_onBackPressedListener != null && _onBackPressedListener.BackPressed())
		{
			finish();
			System.exit(0);
		}
	}




}
