/*
 * Runs the Bluetooth pairing screen: it finds or lets the user pick a uSqueez device, connects the
 * shared uSqueezService and moves on to the main screen when the connection reports back. onStart
 * either turns the adapter on or calls findBluetooth; myReceiver also calls it when the adapter
 * comes on, and it connects to the single bonded uSqueez device or opens DeviceListActivity, whose
 * pick returns through onActivityResult to connectDevice. State is shared through static fields of
 * uSqueezAPI. takeAction, the listener callback, opens USqueezAndroidMainActivity and marks the
 * service to be kept.
 */
package com.quaritec.usqueez;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaza.android.uSqueezLibrary.DeviceListActivity;
import com.lantaza.android.uSqueezLibrary.uSqueezModel;
import com.lantaza.android.uSqueezLibrary.uSqueezService;

import java.util.Set;

public class USqueezAndroidActivity extends FragmentActivity implements android.view.GestureDetector.OnGestureListener,uSqueezAPI_Listener{
	private GestureDetector gestureScanner;

	private Boolean onReceving = false;

	/**
	 * Fling thresholds used by onFling, in pixels and pixels per second; a fling must pass both
	 * the distance and the velocity minimum on one axis.
	 */
	private int swipe_Min_Distance = 100;
	private int swipe_Max_Distance = 350;
	private int swipe_Min_Velocity = 100;
	/**
	 * Counts downward flings; from the tenth on, each one opens the main screen in debug mode.
	 */
	private int FlagTotal = 0;
	/**
	 * Set by takeAction when leaving for the main screen, so onDestroy keeps the connected service
	 * for it.
	 */
	private boolean goInside = false;

	private boolean D = true;

	private String TAG = "USqueezAndroidActivity";
	private ProgressDialog loading;


	/**
	 * Reads the address chosen in DeviceListActivity and connects to it, creating the shared
	 * service only if none exists; onActivityResult passes secure as true, while the automatic
	 * path in findBluetooth connects with false.
	 */
	private void connectDevice(Intent data, boolean secure) {
		// Get the device MAC address
		String address = data.getExtras()
				.getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		// Get the BluetoothDevice object   
		BluetoothDevice device = uSqueezAPI.mBluetoothAdapter.getRemoteDevice(address);
		// Attempt to connect to the device
		if (uSqueezAPI.muSqueezService == null)
			uSqueezAPI.muSqueezService = new uSqueezService(this, uSqueezAPI.mHandler);
		uSqueezAPI.muSqueezService.connect(device, secure);
	}



	private ImageView bluetooth_paring_lighting;;
	private ImageView bluetooth_pair_chair;

	/**
	 * Stops any running service, then, only while the flag set in onStart is true, either connects
	 * to the sole bonded uSqueez device or opens the device list. The flag is cleared at the end,
	 * so later calls from myReceiver skip the connect step until the next onStart.
	 */
	private void findBluetooth() {
		if (uSqueezAPI.muSqueezService != null)
			uSqueezAPI.muSqueezService.stop(); 

		Log.d("debug", "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);

		if (uSqueezAPI.firsttime_in_theApplication == true) {
			if (uSqueezAPI.mBluetoothAdapter != null) {
				// Look for exactly one paired uSqueez device
				BluetoothDevice paireddevice = getOnlyPairedDevice(uSqueezAPI.mBluetoothAdapter
						.getBondedDevices());
				if ( paireddevice != null){

					//Very Important, get the bluetooth service object
					uSqueezAPI.muSqueezService = new uSqueezService(this, uSqueezAPI.mHandler);

					String address = paireddevice.getAddress();
					Log.d("debug", "address = " + address);
					//Connect localDevice
					uSqueezAPI.muSqueezService.connect(paireddevice, false);
				}else{
					openDeviceList();
				}
			}
		}
		uSqueezAPI.firsttime_in_theApplication = false;
	}


	/**
	 * Counts bonded devices whose name contains uSqueez: if uSqueez A is met first it is kept, and
	 * reaching uSqueez B raises matches to 2, which sets the result to null and stops the loop, so
	 * the user picks from the list instead. An empty set or no match also yields null.
	 */
	private BluetoothDevice getOnlyPairedDevice(Set<BluetoothDevice> bondedDevices){
		// Returns the only paired uSqueez device, or null if there is none or more than one
		BluetoothDevice output = null;
		int matches = 0;
		for(int i =0; i<bondedDevices.size(); i++){

			BluetoothDevice device = (BluetoothDevice) bondedDevices.toArray()[i];
			if(device.getName() != null && device.getName().contains("uSqueez")){
				matches++;
				if(matches>1){
					output = null;
					break;
				}else{
					output = device;
				}
			}
		}

		return output;
	}	

	/**
	 * Reacts to a link connecting or the adapter changing state: if no service exists it runs
	 * findBluetooth, and if the service is in state 0 it starts it again. When the adapter is off
	 * or turning off, a service in any nonzero state is stopped.
	 */
	private final BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();

			Log.d("debug", action);



			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				USqueezAndroidActivity.this.onReceving = true;
				if (uSqueezAPI.muSqueezService == null)
					findBluetooth();
				else if (uSqueezAPI.muSqueezService.getState() == 0) {
					uSqueezAPI.muSqueezService.start();
				}

			}

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				USqueezAndroidActivity.this.onReceving = true;
				switch (uSqueezAPI.mBluetoothAdapter.getState()) {

				case BluetoothAdapter.STATE_CONNECTED:
				case BluetoothAdapter.STATE_ON:
					// Bluetooth is usable: connect, or start the existing service
					if (uSqueezAPI.muSqueezService == null)
						findBluetooth();
					else if (uSqueezAPI.muSqueezService.getState() == 0) {
						uSqueezAPI.muSqueezService.start();
					}
					break;
				case BluetoothAdapter.STATE_OFF:
				case BluetoothAdapter.STATE_TURNING_OFF:
					if (uSqueezAPI.muSqueezService != null
							&& uSqueezAPI.muSqueezService.getState() != 0)
						uSqueezAPI.muSqueezService.stop();
					break;
				default:
					break;
				}
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);  

		uSqueezAPI._act = this;
		uSqueezModel.resetvalue();


		// Register for broadcasts on BluetoothAdapter state change
		IntentFilter filter1 = new
				IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		IntentFilter filter= new
				IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);



		// The same receiver is registered for both actions; the single unregisterReceiver in
		// onDestroy removes both.
		registerReceiver(this.myReceiver, filter);
		registerReceiver(this.myReceiver, filter1);

		setupFont();		

		// Initialize the gestureScanner
		gestureScanner = new GestureDetector(this, this);
		// Created and hidden at once so showLoading and hideLoading only toggle an existing
		// dialog; onDestroy dismisses it.
		loading = ProgressDialog.show(this,getString(R.string.bluetooth_pairing_message_en2),getString(R.string.waitingMessage_en), true);
		loading.hide();
		setAnimation();

		uSqueezAPI._uSqueezAPI_Listener = this;			
		// Get local Bluetooth adapter
		uSqueezAPI.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
		// If the adapter is null, then Bluetooth is not supported
		if (uSqueezAPI.mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			finish();
			return;
		}else{
			TextView paring_text = (TextView)findViewById(R.id.paring_text);
			paring_text.setTypeface(FontManager.getInstance().font_bold);

			setupChairButton();
		}
	}

	private void setupChairButton(){
		bluetooth_pair_chair = (ImageView)this.findViewById(R.id.bluetooth_pair_chair);
		bluetooth_pair_chair.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				openDeviceList();
			}});		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
		// Unless takeAction has handed off to the main screen, leaving this screen stops the
		// connection and clears the shared reference, so a later findBluetooth or connectDevice
		// builds a new service.
		if (!goInside)
			if (uSqueezAPI.muSqueezService != null){
				uSqueezAPI.muSqueezService.stop();
				uSqueezAPI.muSqueezService = null;
			}
		if (loading != null){
			loading.dismiss();
		}
	}

	public boolean onDown(MotionEvent e) {
		Log.d("debug", "onDown");
		return true;
	}

	/**
	 * Horizontal is tested first, so a diagonal fling that passes both tests counts as horizontal
	 * and does not add to FlagTotal. Example: a fling from y 200 to y 500 at 400 px/s with little
	 * sideways motion has yDistance 300, over 100, and counts as downward.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		final float xDistance = Math.abs(e1.getX() - e2.getX());
		final float yDistance = Math.abs(e1.getY() - e2.getY());

		final float xVelocity = Math.abs(velocityX);
		final float yVelocity = Math.abs(velocityY);
		boolean result = false;
		if (xVelocity > this.swipe_Min_Velocity
				&& xDistance > this.swipe_Min_Distance) {

			if (e1.getX() > e2.getX()) // right to left
			{
				result = true;
			} else // left to right swipe
			{
				result = true;
			}

		} else if (yVelocity > this.swipe_Min_Velocity
				&& yDistance > this.swipe_Min_Distance) {

			if (e1.getY() > e2.getY()) {

			} else // top to bottom swipe
			{
				// Ten downward swipes open the main screen in debug mode
				FlagTotal++;
				if (FlagTotal >= 10) {
					usqueezConfig.DEBUG = true;
					Intent it = new Intent(USqueezAndroidActivity.this,
							USqueezAndroidMainActivity.class);
					startActivity(it);
					overridePendingTransition(
							R.anim.up_from_bottom, R.anim.up_from_bottom_rev);
					Toast.makeText(this, "For internal testing only.", Toast.LENGTH_SHORT).show();
				}
				Log.d("debug", "FlagTotal: " + FlagTotal);
				result = true;
			}

		}

		return result;
	}



	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	private void openDeviceList(){
		Intent serverIntent = new Intent(this,DeviceListActivity.class);
		serverIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(serverIntent, 1);
	}






	/**
	 * Request code 1 comes from openDeviceList; on success the picked device is connected, and any
	 * exception in that path is only printed. Code 2 closes this screen if Bluetooth was not
	 * enabled.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D)
			Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode) {


		case 1:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				Log.v("onActivityResult", "resultCode = Result OK");
				try {                   
					connectDevice(data, true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}else{
				Toast.makeText(this, "Click the icon can open the Bluetooth devie list.", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			// When the request to enable Bluetooth returns
			if (resultCode != Activity.RESULT_OK) {
				// User did not enable Bluetooth or an error occurred
				Log.d(TAG, "BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		}
	}


	private void setAnimation() {
		//infinite animation...
		bluetooth_paring_lighting = (ImageView)findViewById(R.id.bluetooth_pair_chair_blacklight);
		Animation scaleinandout = AnimationUtils.loadAnimation(this,
				R.anim.scaleinandout);
		bluetooth_paring_lighting.startAnimation(scaleinandout);

	}

	private void setupFont(){
		if(FontManager.getInstance().font_normal == null)
			FontManager.getInstance().setupFont(this);
	}
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		gestureScanner.onTouchEvent(me);
		return super.onTouchEvent(me);
	}

	/**
	 * Posts to the UI thread so callers on any thread can toggle the dialog.
	 */
	protected void hideLoading() {

		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loading.hide();
			}

		});
	}
	protected void showLoading() {

		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loading.show();
			}

		});
	}
	protected void sleep(int second) {

	}

	@Override
	public void onStart(){
		super.onStart();
		Log.e("uDsqueezAndroid", "++ ON START ++");

		uSqueezAPI.firsttime_in_theApplication = true;
		if (!uSqueezAPI.mBluetoothAdapter.isEnabled()) {
			uSqueezAPI.mBluetoothAdapter.enable();
		}else{
			findBluetooth();
		}
	}

	@Override
	public void takeAction(int i) {
		if ((i == 0) || (i == 1) || (i == 10)) {
			uSqueezAPI.action_code = 10;
			usqueezConfig.DEBUG = false;
			Intent it = new Intent(this, USqueezAndroidMainActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
			overridePendingTransition(R.anim.up_from_bottom, R.anim.up_from_bottom_rev);
			goInside = true;
			uSqueezAPI.firstPair = false;
			finish();
		}
	}
}
