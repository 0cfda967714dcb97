/*
 * Drives iBridgeStreamService against a Massager through an Events recorder. Events starts the
 * service and hands back each callback as a line of text, or null when none arrives in time; the
 * cancel test relies on that null. The main test runs one session in order: a write before
 * initialisation, the bridge's identity, a 300-byte round trip, DRQ writes gated by requests, GPIO
 * and AD reports, and finally link loss.
 */
package com.lantaza.iBridgeLibSDK;

import static org.junit.Assert.*;

import com.lantaza.iBridgeLibSDK.iBridgeStreamService.RFA_TRANSFER_MODE;

import massager.Massager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Each call of iBridgeStreamService against the bridge of the massager stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StreamServiceTest {
	@Test
	public void initialisesThenWritesReadsAndReportsTheBridge() throws Exception {
		Massager massager = new Massager();
		Events events = new Events();
		iBridgeStreamService service = events.start(massager);
		// This write is made right after start, before "init true" arrives, so it returns false.
		assertFalse(service.writeRFA(RFA_TRANSFER_MODE.NORMAL, 0x10, new byte[] { 1 }));
		assertEquals("init true", events.next(5));
		assertEquals("iBridge", service.getModelName());
		assertEquals("Lantaza", service.getManufacturer());
		assertEquals("LM-318", service.getDSDModelCode());
		assertTrue(service.isDSDSupported());
		assertEquals(123456, service.getDSDSerialNumber());

		byte[] block = new byte[300];
		for (int i = 0; i < block.length; i++)
			block[i] = (byte) (i % 7);
		assertTrue(service.writeRFA(RFA_TRANSFER_MODE.NORMAL, 0x10, block));
		service.readRFA(0x10, block.length);
		// Address 0x10 is reported in decimal as 16, and the whole 300-byte block comes back in
		// one data event.
		assertEquals("data 16 " + Arrays.toString(block), events.next(5));

		assertFalse(service.writeRFA(RFA_TRANSFER_MODE.DRQ, 0x11, new byte[] { 3 }));
		massager.requestData(0x11, 1);
		assertEquals("request 17 1", events.next(5));
		// A DRQ write goes through only after the massager asks. The first write at 0x11 (17)
		// returned false, the request for one byte lets this write through, and the next write
		// returns false again.
		assertTrue(service.writeRFA(RFA_TRANSFER_MODE.DRQ, 0x11, new byte[] { 3 }));
		assertFalse(service.writeRFA(RFA_TRANSFER_MODE.DRQ, 0x11, new byte[] { 4 }));
		service.readRFA(0x11, 1);
		assertEquals("data 17 [3]", events.next(5));

		service.setGPIOState(0x0A);
		assertEquals("gpio 15 10", events.next(5));
		service.requestGPIOUpdate();
		assertEquals("gpio 15 10", events.next(5));
		service.requestADValues();
		assertEquals("ad 0 512", events.next(5));
		assertEquals("ad 1 1023", events.next(5));

		massager.dropLink();
		assertEquals("lost", events.next(5));
		// Once "lost" has been reported, writes return false again.
		assertFalse(service.writeRFA(RFA_TRANSFER_MODE.NORMAL, 0x10, new byte[] { 1 }));
	}

	@Test
	public void cancelEndsTheSession() throws Exception {
		Events events = new Events();
		iBridgeStreamService service = events.start(new Massager());
		assertEquals("init true", events.next(5));
		service.cancel();
		assertFalse(service.writeRFA(RFA_TRANSFER_MODE.NORMAL, 0x10, new byte[] { 1 }));
		service.readRFA(0x10, 1);
		// A one-second wait with nothing reported shows that readRFA after cancel delivers no
		// data.
		assertNull(events.next(1));
	}
}
