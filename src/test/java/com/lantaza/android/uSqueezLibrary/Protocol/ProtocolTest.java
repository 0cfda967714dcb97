/*
 * Drives uSqueezComProtocol over a real iBridgeStreamService linked to a Massager object. The
 * tests check both the events the protocol raises and the set register the Massager ends up with.
 * Every event, from the stream and from the protocol, lands as text in one Events queue, so each
 * assertion reads the next event in arrival order with a timeout. The tests cover initialisation,
 * bundles turned into register writes, running without a listener, and initialisation failing when
 * the Massager stays silent.
 */
package com.lantaza.android.uSqueezLibrary.Protocol;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.lantaza.iBridgeLibSDK.Events;
import com.lantaza.iBridgeLibSDK.iBridgeStreamService;

import massager.Massager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The massager protocol over the stream service, against the massager stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest implements uSqueezComProtocolConstants {
	/**
	 * The Massager end of the link; tests read its setRegister() and set its silent flag.
	 */
	private final Massager massager = new Massager();
	private final Events events = new Events();

	/**
	 * Returns a protocol whose stream has initialised and whose connect has been called; the
	 * protocol's own ready event is left for the caller to read.
	 */
	private uSqueezComProtocol connect() throws Exception {
		iBridgeStreamService service = events.start(massager);
		uSqueezComProtocol protocol = new uSqueezComProtocol(service, new uSqueezComProtocolEvent() {
			@Override
			public void uSqueezComProtocolStatusChanged(uSqueezComProtocol p) {
				// Each status event carries the auto-program byte, so a reported byte of 2 gives
				// "status 2".
				events.add("status " + p.getStatusInfoBundle().getByte(kuSqueezStatusAutoProgMode));
			}

			@Override
			public void uSqueezComProtocolInitFinished(uSqueezComProtocol p, boolean success) {
				events.add("ready " + success);
			}
		});
		// A bundle is refused before the protocol is connected.
		assertFalse(protocol.setInfoBundle(new Bundle()));
		assertEquals("init true", events.next(5));
		protocol.connect();
		return protocol;
	}

	/**
	 * A negative program or vibration leaves that key out; the duration is always put.
	 */
	private Bundle bundle(int program, int vibration, int duration) {
		Bundle b = new Bundle();
		if (program >= 0)
			b.putByte(kuSqueezSetAutoProgMode, (byte) program);
		if (vibration >= 0)
			b.putByte(kuSqueezSetVibration, (byte) vibration);
		b.putInt(kuSqueezSetDuration, duration);
		return b;
	}

	/** Sends the bundle; the massager's set register once its new status is back. */
	private String set(uSqueezComProtocol protocol, Bundle bundle) throws InterruptedException {
		assertTrue(protocol.setInfoBundle(bundle));
		// Skips data and other events until a status event arrives, or until 5 seconds pass with
		// no event.
		for (String e = events.next(5); e != null && !e.startsWith("status"); e = events.next(5))
			;
		return Arrays.toString(massager.setRegister());
	}

	@Test
	public void initReadsTheStatusAndSetsFollowTheProgramRules() throws Exception {
		uSqueezComProtocol protocol = connect();
		// Initialisation reads address 2 before the protocol declares itself ready.
		assertEquals("data 2 [6, 0, 0]", events.next(5));
		assertEquals("ready true", events.next(5));
		Bundle status = protocol.getStatusInfoBundle();
		assertTrue(status.getBoolean(kuSqueezStatusEndHome) && status.getBoolean(kuSqueezStatusPositionReady));
		assertFalse(status.getBoolean(kuSqueezStatusPower));

		// Each set is answered by a new read of address 2 and then a status event.
		assertTrue(protocol.setInfoBundle(bundle(USQUEEZ_AUTOPROGRAM_DEEP, USQUEEZ_VIBRATION_SET_LOW, 40)));
		assertEquals("data 2 [14, 2, 3]", events.next(5));
		assertEquals("status 2", events.next(5));
		assertArrayEquals(new byte[] { 15, 2, 2, 4 }, massager.setRegister());

		Bundle slow = bundle(USQUEEZ_AUTOPROGRAM_SLOW_SPEED_PULSE_CYCLE, -1, 0);
		slow.putBoolean(kuSqueezSetPower, true);
		// Sends a power flag with a program and no vibration or duration.
		assertEquals("[1, 1, 5, 3]", set(protocol, slow));

		Bundle vibrate = bundle(-1, USQUEEZ_VIBRATION_SET_WAVE, 7);
		vibrate.putBoolean(kuSqueezSetAutoVibration, true);
		assertEquals("[7, 3, 5, 3]", set(protocol, vibrate));
		// Program 12 with no vibration key.
		assertEquals("[5, 1, 0, 3]", set(protocol, bundle(12, -1, 5)));

		protocol.disconnect();
		// After disconnect the status is gone and sets are refused again.
		assertNull(protocol.getStatusInfoBundle());
		assertFalse(protocol.setInfoBundle(bundle(1, 1, 1)));
	}

	@Test
	public void withoutAListenerSetsAndAnUnsetProgramStillReachTheMassager() throws Exception {
		// With a null listener, no ready or status events are queued, only the stream's own.
		uSqueezComProtocol protocol = new uSqueezComProtocol(events.start(massager), null);
		assertEquals("init true", events.next(5));
		protocol.connect();
		assertEquals("data 2 [6, 0, 0]", events.next(5));
		// Polls for up to 100 × 50 ms = 5 s, since no ready event will come.
		for (int i = 0; i < 100 && !protocol.isInitialized(); i++)
			Thread.sleep(50);
		assertTrue(protocol.setInfoBundle(bundle(USQUEEZ_AUTOPROGRAM_DEEP, -1, 10)));
		assertEquals("data 2 [14, 2, 3]", events.next(5));
		assertArrayEquals(new byte[] { 10, 2, 2, 4 }, massager.setRegister());
		// This listener hears the status before the protocol stores it, on the same reader thread.
		for (int i = 0; i < 100 && protocol.getStatusInfoBundle().getByte(kuSqueezStatusVibration) != 3; i++)
			Thread.sleep(50);

		Bundle unset = bundle(-1, -1, 9);
		// An explicit -1 program byte, unlike the missing key in the other bundles.
		unset.putByte(kuSqueezSetAutoProgMode, (byte) -1);
		assertTrue(protocol.setInfoBundle(unset));
		assertEquals("data 2 [6, 0, 3]", events.next(5));
		assertArrayEquals(new byte[] { 9, 0, 0, 3 }, massager.setRegister());
	}

	@Test
	public void initFailsAfterThreeUnansweredStatusReads() throws Exception {
		// The Massager answers nothing, so every status read goes unanswered.
		massager.silent = true;
		long start = System.currentTimeMillis();
		uSqueezComProtocol protocol = connect();
		assertTrue(protocol.isInitializing());
		// Waits up to 15 s, which is longer than the 8 s the failure must take at least.
		assertEquals("ready false", events.next(15));
		assertTrue(System.currentTimeMillis() - start >= 8000);
		assertFalse(protocol.isInitialized());
	}
}
