/*
 * Tests the pairing screen's route to a link. Each test starts from App.reset with a massager
 * bonded by Host, then changes the adapter's bonded set, enabled state or support flag before
 * launching the screen. These assertions expect uSqueezAPI.Connection to hold 3 once linked and 0
 * after Bluetooth goes off. Started activities are only recorded, so the device list's result is
 * handed back to the pairing screen by hand with receiveResult.
 */
package com.quaritec.usqueez;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.lantaza.android.uSqueezLibrary.DeviceListActivity;

import massager.Host;
import massager.Massager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashSet;

/** The link to the massager from the pairing screen, its loss and Bluetooth off/on. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	private Massager massager;

	@Before
	public void setUp() {
		App.reset();
		massager = Host.bondMassager();
	}

	@Test
	public void theOneBondedMassagerIsConnectedAndItsProgramStopped() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice nameless = adapter.getRemoteDevice("00:11:22:33:44:77");
		// LinkedHashSet keeps insertion order. Only the massager has a name here, and the app
		// connects to it without showing the list.
		shadowOf(adapter).setBondedDevices(
				new LinkedHashSet<>(Arrays.asList(nameless, adapter.getRemoteDevice(Host.ADDRESS))));
		// The massager is already running a program before the link. The last assertion waits for
		// its reported program, status()[1], to drop to 0 after connecting.
		massager.remote(2, 4);
		Activity main = App.pairThenFollow();
		assertTrue(main instanceof USqueezAndroidMainActivity);
		assertEquals(3, uSqueezAPI.Connection);
		assertTrue(Host.runUntil(() -> massager.status()[1] == 0, 5000));
	}

	@Test
	public void aDevicePickedInTheListIsConnected() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(other).setName("uSqueez 2");
		// With two named devices the list is shown. The massager is second in the set, so row 1 is
		// the one tapped.
		shadowOf(adapter).setBondedDevices(
				new LinkedHashSet<>(Arrays.asList(other, adapter.getRemoteDevice(Host.ADDRESS))));
		Activity pairing = Host.launch(new Intent(App.PAIRING));
		Activity list = Host.follow(pairing, 2000);
		assertTrue(list instanceof DeviceListActivity);
		// peek leaves the request recorded; its intent is needed later to match the result
		// delivered back to the pairing screen.
		Intent request = shadowOf(pairing).peekNextStartedActivityForResult().intent;

		App.tapRow((ListView) list.findViewById(R.id.paired_devices), 1);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent picked = shadowOf(list).getResultIntent();
		assertEquals(Host.ADDRESS, picked.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

		shadowOf(pairing).receiveResult(request, Activity.RESULT_OK, picked);
		assertTrue(Host.follow(pairing, 10000) instanceof USqueezAndroidMainActivity);
		assertTrue(massager.linked());
	}

	@Test
	public void aCancelledListLeavesThePairingScreenWithItsHint() {
		// With no bonded device the list opens at once. Cancelling it must keep the pairing screen
		// open and show the hint toast.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>());
		Activity pairing = Host.launch(new Intent(App.PAIRING));
		Intent request = shadowOf(pairing).getNextStartedActivityForResult().intent;
		shadowOf(pairing).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals("Click the icon can open the Bluetooth devie list.", ShadowToast.getTextOfLatestToast());
		assertFalse(pairing.isFinishing());
	}

	@Test
	public void aLostLinkReturnsToThePairingScreen() {
		Activity main = App.pairThenFollow();
		massager.dropLink();
		Activity back = Host.follow(main, 5000);
		assertTrue(back instanceof USqueezAndroidActivity);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.bluetooth_pairing_message_en)));
	}

	@Test
	public void bluetoothOffStopsTheLinkAndOnStartsItAgain() {
		App.pairThenFollow();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// After the state change, ACTION_STATE_CHANGED is broadcast by hand; the app reacts to
		// that broadcast.
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		assertTrue(Host.runUntil(() -> uSqueezAPI.Connection == 0 && !massager.linked(), 3000));

		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		// Turning Bluetooth back on reconnects without any user action, and ten seconds leaves
		// room for the new link.
		assertTrue(Host.runUntil(() -> uSqueezAPI.Connection == 3, 10000));
	}

	@Test
	public void bluetoothOffIsEnabledAndItsStateOnConnects() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		Activity pairing = Host.launch(new Intent(App.PAIRING));
		// On launch the app enables the adapter, but it creates no service until the STATE_ON
		// broadcast arrives.
		assertTrue(adapter.isEnabled());
		assertNull(uSqueezAPI.muSqueezService);
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		assertTrue(Host.follow(pairing, 10000) instanceof USqueezAndroidMainActivity);
	}

	@Test
	public void withoutBluetoothThePairingScreenSaysSoAndCloses() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Activity pairing = Host.launch(new Intent(App.PAIRING));
		// With Bluetooth unsupported, the screen finishes during launch itself.
		assertTrue(pairing.isFinishing());
		assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
	}
}
