/*
 * Static hub that links the Bluetooth massage service to the UI through shared fields. mHandler
 * takes service messages: it maps the service state into Connection, records the paired device
 * name, and on a toast message flags a return to pairing. Status messages, handled only while
 * Connection is 3, copy the device values into the underscore-prefixed uSqueezModel fields and
 * compare them with the local fields to pick a takeAction code. Commands go the other way as
 * Bundles passed to muSqueezService.setBundle. _act, _uSqueezAPI_Listener and mBluetoothAdapter
 * must be set before messages or broadcasts arrive.
 */
package com.quaritec.usqueez;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lantaza.android.uSqueezLibrary.uSqueezModel;
import com.lantaza.android.uSqueezLibrary.uSqueezService;

public class uSqueezAPI {

	// Debugging
	public static boolean D = true;
	public static String TAG = "uSqueezAPI";

	/**
	 * Set true only when a device name message arrives; nothing in this class clears it.
	 */
	public static boolean paired = false; // for state updeting on paired or ---
											// states
	public static Activity _act = null;

	// Connection variable
	public static int Connection = 0;

	// Flag for the first start of the application
	public static boolean firsttime_in_theApplication = true;

	// Listener for updating the UI
	public static uSqueezAPI_Listener _uSqueezAPI_Listener = null;

	// Message types sent from the uSqueezService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_DEVICE_NAME = 2;
	public static final int MESSAGE_TOAST = 3;
	public static final int MESSAGE_STATUS = 4;

	// Key names received from the uSqueezService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	public static final String STATUS = "status";

	// Intent request codes
	public static final int REQUEST_CONNECT_DEVICE_INSECURE = 1;
	public static final int REQUEST_ENABLE_BT = 2;

	// Name of the connected device
	public static String mConnectedDeviceName = null;
	// Local Bluetooth adapter
	public static BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the services
	public static uSqueezService muSqueezService = null;

	/**
	 * True until the first processed status, which updateCurrentStatusFIRST handles before
	 * clearing it.
	 */
	public static boolean firstPair = true;
	/**
	 * updateCurrentStatus sets this to 0 or 1.
	 */
	public static int action_code = -1;// initialize to uninitialize status

	/**
	 * Set true on every toast message; this class never reads it.
	 */
	public static boolean backtoPairingScreen = false; // For moving back to
														// pairing
														// screen,

	public static boolean temptemptemp = false;
	/**
	 * -1 means no mode is recorded; specialHandleUpdateStatus reads it for one status and then
	 * resets it to -1.
	 */
	public static int autoProgModeAtLinkLoss = -1;

	// The Handler that gets information back from the uSqueezService
	public static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				if (D)
					Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				// map the service state to the connection state
				switch (msg.arg1) {
				// Service states 0 and 1 map to 0, 2 to 2, 3 to 1 and 4 to 3, and any other value
				// leaves Connection as it was. For example, arg1 4 gives Connection 3, the only
				// value that lets MESSAGE_STATUS be handled.
				case 0:
				case 1:
					Connection = 0;
					break;
				case 2:
					Connection = 2;
					break;
				case 3:
					Connection = 1;
					break;
				case 4:
					Connection = 3;
					break;
				}

				Log.d("uSqueezAPI", " uSqueezAPI.Connection = " + Connection);
				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				// _act is used as the Toast context, so it must be set before the service reports
				// a device name.
				Toast.makeText(_act, "Pairing successful!", Toast.LENGTH_SHORT)
						.show();
				paired = true;
				break;
			case MESSAGE_TOAST:
				// Only the toast depends on QuitApp; the pairing flag and takeAction(-1) run
				// either way, and the call needs a non-null listener.
				if (!usqueezConfig.QuitApp) {
					Toast.makeText(
							_act,
							_act.getString(R.string.bluetooth_pairing_message_en),
							Toast.LENGTH_SHORT).show();
				}
				backtoPairingScreen = true;

				_uSqueezAPI_Listener.takeAction(-1);
				break;
			case MESSAGE_STATUS:
				Log.d(TAG, " MESSAGE_STATUS : uSqueezAPI.Connection = " + Connection);
				Log.d(TAG, "get_uSqueezApp = " + msg.toString());
				// Status messages that arrive in any other connection state are dropped without
				// updating the model.
				if (Connection == 3) {
					setup_current_status(msg);
				}
				break;
			}
		}
	};

	// The BroadcastReceiver that listens for Bluetooth state changes
	public static final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			Log.d("API", "" + action);

			// The new state is read from mBluetoothAdapter rather than from the intent extras, so
			// the adapter field must be set.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				switch (mBluetoothAdapter.getState()) {
				case BluetoothAdapter.STATE_ON:

					// When the adapter turns on with no service, the app goes back to pairing; a
					// service in state 0 is started, and any other state is left alone.
					if (muSqueezService == null) {
						BackToParingScreen();
					} else if (muSqueezService.getState() == 0) {
						// Start the uSqueez service
						muSqueezService.start();
					}
					break;
				case BluetoothAdapter.STATE_OFF:
				case BluetoothAdapter.STATE_TURNING_OFF:
					// Stops the service when the adapter is off or turning off, unless there is no
					// service or it is already in state 0.
					if (muSqueezService != null
							&& muSqueezService.getState() != 0) {
						muSqueezService.stop();
					}
					break;
				default:
					break;
				}
			}
		}

	};

	// Update uSqueezApp
	public static void update_uSqueezApp(boolean Power, boolean AutoVibration,
			int Duration, int AutoProgMode, int Vibration) {
		Log.d(TAG, "update_uSqueezA: Power=" + Power + " AutoVibration="
				+ AutoVibration + "  Duration=" + Duration + " AutoProgMode="
				+ AutoProgMode + " Vibration=" + Vibration);
		// The Bundle keys must match what the service reads. AutoProgMode and Vibration are
		// narrowed to a byte, so they wrap outside -128..127; for example, 300 is sent as 44.
		Bundle b = new Bundle();
		b.putBoolean("Power", Power);
		b.putBoolean("AutoVibration", AutoVibration);
		b.putInt("Duration", Duration);
		b.putByte("AutoProgMode", (byte) AutoProgMode);
		b.putByte("Vibration", (byte) Vibration);
		// With no service the command is dropped without an error.
		if (muSqueezService != null) {
			muSqueezService.setBundle(b);
		}
	}

	public static void setVibration(int vibration) {
		Bundle b = new Bundle();
		// Besides the vibration level, this always sends AutoVibration true.
		b.putBoolean("AutoVibration", true);
		b.putByte("Vibration", (byte) vibration);
		if (muSqueezService != null) {
			muSqueezService.setBundle(b);
		}
	}

	public static void setAutoVibration(boolean onOff) {
		Log.d(TAG, "setAutoVibration: onOff=" + onOff);
		Bundle b = new Bundle();
		b.putBoolean("AutoVibration", onOff);
		if (muSqueezService != null) {
			muSqueezService.setBundle(b);
		}
	}

	public static void StopProgram() {
		// Both model copies of the mode are set to 0 first, then power true, auto vibration false,
		// duration 0, mode 0 and vibration 0 are sent.
		usqueezConfig.massageprogramme_status = false;
		uSqueezModel._AutoProgMode = uSqueezModel.AutoProgMode = 0;

		update_uSqueezApp(true, false, 0, uSqueezModel.AutoProgMode, 0);
	}

	public static void setSoothe(boolean setAutoVibration, int time) {
		// The three program setters differ only in mode 1, 2 or 3; each writes both model copies
		// before sending, with power true and vibration 4.
		uSqueezModel._AutoProgMode = uSqueezModel.AutoProgMode = 1;
		update_uSqueezApp(true, setAutoVibration, time,
				uSqueezModel.AutoProgMode, 4);

	}

	public static void setPulse(boolean setAutoVibration, int time) {
		uSqueezModel._AutoProgMode = uSqueezModel.AutoProgMode = 2;
		update_uSqueezApp(true, setAutoVibration, time,
				uSqueezModel.AutoProgMode, 4);

	}

	public static void setEnergize(boolean setAutoVibration, int time) {
		uSqueezModel._AutoProgMode = uSqueezModel.AutoProgMode = 3;
		update_uSqueezApp(true, setAutoVibration, time,
				uSqueezModel.AutoProgMode, 4);
	}

	public static void get_uSqueezApp(Message msg) {
		Log.d(TAG, "get_uSqueezApp = " + msg.toString());
		// Keys are matched case-insensitively; unknown keys are ignored, and a missing key leaves
		// the previous model value.
		for (String k : msg.getData().keySet()) {
			if (k.equalsIgnoreCase("EndHome")) {
				uSqueezModel._EndHome = msg.getData().getBoolean(k);
			} else if (k.equalsIgnoreCase("PositionReady")) {
				uSqueezModel._PositionReady = msg.getData().getBoolean(k);
			} else if (k.equalsIgnoreCase("Vibration")) {
				uSqueezModel._Vibration = msg.getData().getByte(k);
			} else if (k.equalsIgnoreCase("AutoProgMode")) {
				uSqueezModel._AutoProgMode = msg.getData().getByte(k);
			} else if (k.equalsIgnoreCase("AutoVibration")) {
				uSqueezModel._AutoVibration = msg.getData().getBoolean(k);
			} else if (k.equalsIgnoreCase("Power")) {
				uSqueezModel._Power = msg.getData().getBoolean(k);
			}

		}
		uSqueezModel.print_String();
	}

	// Handling the status received from the device
	public static void setup_current_status(Message msg) {

		Log.d(TAG, "############ firstPair=" + firstPair + ", temptemptemp = "
				+ temptemptemp);

		// The model is updated before branching, so both paths compare against the newly reported
		// values.
		get_uSqueezApp(msg);

		// The first status after start goes to updateCurrentStatusFIRST, which stops any running
		// program; later statuses take the normal path.
		if (firstPair) {
			updateCurrentStatusFIRST();
		} else {
			specialHandleUpdateStatus();
		}

	}

	private static void specialHandleUpdateStatus() {
		// -1 gives a normal update, 0 or above 3 calls stopNotAutoProgram, and 1 to 3 updates only
		// if the device mode differs. For example, mode 2 at link loss with the device reporting 2
		// resyncs the local mode and sends code 10. The value then resets, so it affects only this
		// one status.
		if (autoProgModeAtLinkLoss == -1) {
			updateCurrentStatus();
		} else if (autoProgModeAtLinkLoss > 3 || autoProgModeAtLinkLoss == 0) {
			stopNotAutoProgram();
		} else {
			if (autoProgModeAtLinkLoss != uSqueezModel._AutoProgMode) {
				updateCurrentStatus();
			} else {
				Log.d(TAG, "********** uSqueezAPI.autoProgModeAtLinkLoss:"
						+ autoProgModeAtLinkLoss + " uSqueezModel._AutoProgMode:"
						+ uSqueezModel._AutoProgMode);
				uSqueezModel.AutoProgMode = uSqueezModel._AutoProgMode; // sync
																		// again
				_uSqueezAPI_Listener.takeAction(10);
			}
		}
		autoProgModeAtLinkLoss = -1;
	}

	private static void updateCurrentStatusFIRST() {
		// The listener is told first, then StopProgram sends the stop command, and firstPair is
		// cleared last.
		_uSqueezAPI_Listener
				.takeAction(0);
		StopProgram();// turn off the auto mode
		firstPair = false;
	}

	private static void updateCurrentStatus() {
		// handling the returning status for updating

		uSqueezModel.print_String();
		uSqueezModel.printString();

		// Handles a mode mismatch. If the device reports 0, code 0 is sent. If the device reports
		// 1 to 3 and the local mode is non-zero and at most 3, code 1 is sent. If the device
		// reports 4 or more, no code is sent. If the local mode is 0 or above 3 and the device
		// reports 1 to 3, the else branch sends code 7; for example, local 0 with device 2.
		if ((uSqueezModel.AutoProgMode != uSqueezModel._AutoProgMode)) {
			if (uSqueezModel.AutoProgMode <= 3 && uSqueezModel.AutoProgMode != 0
					|| uSqueezModel._AutoProgMode >= 4
					|| uSqueezModel._AutoProgMode == 0) {
				if (uSqueezModel._AutoProgMode == 0) {
					action_code = 0;
					_uSqueezAPI_Listener
							.takeAction(0);
					uSqueezModel.Vibration = uSqueezModel._Vibration;
				} else if (uSqueezModel._AutoProgMode < 4) {
					action_code = 1;
					_uSqueezAPI_Listener
							.takeAction(1);
					uSqueezModel.Vibration = uSqueezModel._Vibration;
				}
			} else {
				// a program was started while no program was running here
				action_code = 1;
				_uSqueezAPI_Listener
						.takeAction(7);
				uSqueezModel.Vibration = uSqueezModel._Vibration;
			}
			// The local mode takes the device mode after any mismatch, so a repeat of the same
			// status skips this block.
			uSqueezModel.AutoProgMode = uSqueezModel._AutoProgMode;
		} else if ((uSqueezModel.AutoProgMode == 0 && uSqueezModel._AutoProgMode == 0)) {
			// With both modes 0, a device vibration of 0 sends code 0 on every such status. A
			// non-zero device vibration that differs from the local one, such as local 0 and
			// device 3, sends code 6.
			if (uSqueezModel._Vibration == 0) {
				uSqueezModel.Vibration = uSqueezModel._Vibration;
				action_code = 0; // STOP
				_uSqueezAPI_Listener
						.takeAction(0);
			} else if (uSqueezModel.Vibration == 0
					|| uSqueezModel.Vibration != uSqueezModel._Vibration) {
				uSqueezModel.Vibration = uSqueezModel._Vibration;
				_uSqueezAPI_Listener
						.takeAction(6);
			}
		}

		// This runs independently of the checks above, so code 5 goes out on every status where
		// the device mode is 1 to 3.
		if (uSqueezModel._AutoProgMode > 0 && uSqueezModel._AutoProgMode < 4) {
			uSqueezModel.AutoVibration = uSqueezModel._AutoVibration;
			_uSqueezAPI_Listener
					.takeAction(5);
		}

		// Check vibration update while not in an auto program
		if (uSqueezModel._AutoProgMode >= 4) {
			// Code 20 is sent only when the vibration has changed while the device mode is 4 or
			// more.
			if (uSqueezModel.Vibration != uSqueezModel._Vibration) {
				uSqueezModel.Vibration = uSqueezModel._Vibration;
				_uSqueezAPI_Listener
						.takeAction(20);
			}
		}

	}

	private static void stopNotAutoProgram() {
		// Sends a stop when the device is in mode 0 but still vibrating, or in any mode above 3;
		// both cannot hold at once, so at most one stop is sent.
		if (uSqueezModel._AutoProgMode == 0) {
			if (uSqueezModel._Vibration != 0) {
				StopProgram();
			}
		}
		if (uSqueezModel._AutoProgMode > 3) {
			StopProgram();
		}
	}

	public static void BackToParingScreen() {
		// Does nothing while _act is null. The CLEAR_TOP flag lets an existing pairing activity in
		// the task be reused, and the current one is finished before the slide animation is
		// applied.
		if (_act != null) {
			Intent intent = new Intent(_act.getBaseContext(),
					USqueezAndroidActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			_act.startActivity(intent);
			_act.finish();
			_act.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

	}

}
