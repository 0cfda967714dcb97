package massager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * STAND-IN for the parts of Android that Robolectric leaves out here (the host's part, not the
 * app's): it bonds the massager stand-in as a Bluetooth device named "uSqueez", hands the app a
 * socket whose far end is the massager for both kinds of RFCOMM socket, lets the real TabHost run,
 * and starts the activities that the app asks for by resolving their intents as Android would.
 */
public class Host {
	public static final String ADDRESS = "00:11:22:33:44:55";
	static Massager massager;
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	/** Bluetooth on, the massager bonded and in range. */
	public static Massager bondMassager() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("uSqueez");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		massager = new Massager();
		return massager;
	}

	/** Runs the main looper until the condition holds; false after the timeout. */
	public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() >= end)
				return false;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Starts the activity for an intent the way Android would: resolved by the package manager, and
	 * destroyed at once when it finishes while it is created.
	 */
	public static Activity launch(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0);
		try {
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
			if (controller.get().isFinishing())
				return controller.destroy().get();
			controller.start().postCreate(null).resume().visible();
			controllers.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the activity that the given one asked for last, waiting for the request; the given one
	 * is then destroyed if it has finished.
	 */
	public static Activity follow(Activity from, long timeoutMillis) {
		Intent[] next = new Intent[1];
		if (!runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMillis))
			return null;
		Activity started = launch(next[0]);
		ActivityController<?> finished = controllers.remove(from);
		if (from.isFinishing() && finished != null)
			finished.pause().stop().destroy();
		return started;
	}

	@Implements(BluetoothDevice.class)
	public static class MassagerDevice extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			// Here the secure call returns the same socket as the insecure one, whereas on Android
			// createRfcommSocketToServiceRecord asks for an authenticated, encrypted link and
			// createInsecureRfcommSocketToServiceRecord does not.
			return createInsecureRfcommSocketToServiceRecord(uuid);
		}

		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			// With no massager bonded, this throws as soon as the socket is created, whereas on
			// Android creating the socket does not check that the device is in range, and an
			// unreachable device shows up as an IOException from connect().
			if (massager == null)
				throw new IOException("no device in range");
			return massager.socket();
		}
	}

	/** Lets the real TabHost run in place of Robolectric's, which holds no tabs. */
	@Implements(TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
