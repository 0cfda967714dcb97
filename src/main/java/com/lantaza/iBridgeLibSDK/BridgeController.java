/*
 * Speaks the bridge's command set over a CommandRouter session and turns the bridge's replies into
 * BridgeEventHandler calls. onCommand runs on the reading thread: it fills in the identity and
 * sets initialized, which gates the two write methods that other threads call. The requested set
 * links the bridge's SRQ replies to the DRQ writes that answer them.
 */
package com.lantaza.iBridgeLibSDK;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The bridge side of iBridgeStreamService. start() opens the session and asks for the bridge's
 * identity; its answer finishes the initialisation. Replies carry the code of the request with bit
 * 7 set; the bridge sends DATA on its own too, and SRQ when it wants data for an address, which a
 * DRQ write then answers.
 */
final class BridgeController {
	static final int CMD_IDENTIFY = 0x01;
	static final int CMD_WRITE = 0x02;
	static final int CMD_WRITE_DRQ = 0x03;
	static final int CMD_READ = 0x04;
	static final int CMD_GPIO_REQUEST = 0x05;
	static final int CMD_GPIO_SET = 0x06;
	static final int CMD_AD_REQUEST = 0x07;
	/** Identity: DSD flag, DSD serial (4 bytes), then seven strings each led by its length. */
	static final int REPLY_IDENTITY = 0x81;
	/** RFA data: address, bytes. */
	static final int REPLY_DATA = 0x84;
	/** GPIO: mask and bits, 2 bytes each. */
	static final int REPLY_GPIO = 0x85;
	/** AD: channel, value (2 bytes). */
	static final int REPLY_AD = 0x87;
	/** Service request: address, size. */
	static final int REPLY_SRQ = 0x88;

	private final CommandRouter router;
	private final BridgeEventHandler handler;
	/**
	 * Volatile because onCommand sets it on the reading thread while writes check it from other
	 * threads.
	 */
	private volatile boolean initialized;
	/**
	 * Holds the low bytes of addresses with an open SRQ; guarded by this object's lock.
	 */
	private final Set<Integer> requested = new HashSet<Integer>();

	private boolean dsdSupported;
	private int dsdSerialNumber;
	/**
	 * Filled in reply order; the getters below read indexes 0 to 6, which stay null until the
	 * identity arrives.
	 */
	private String[] identity = new String[7];

	BridgeController(CommandRouter router, BridgeEventHandler handler) {
		this.router = router;
		this.handler = handler;
	}

	void start() {
		// Cleared first, so writes fail until the new identity reply arrives.
		initialized = false;
		router.open(this);
		// Queued after open, so the identify command travels in the new session.
		router.send(CMD_IDENTIFY);
	}

	void stop() {
		initialized = false;
		router.close();
	}

	boolean writeNormal(int addr, byte[] data) {
		if (!initialized)
			return false;
		router.send(CMD_WRITE, addressed(addr, data));
		return true;
	}

	/** Accepted only as the answer to the bridge's request for this address. */
	synchronized boolean writeDrq(int addr, byte[] data) {
		// Each SRQ allows one DRQ write: after an SRQ for address 2, writeDrq(2, d) returns true
		// and a second call returns false. Addresses are compared by their low byte, so 0x102
		// matches 2.
		if (!initialized || !requested.remove(addr & 0xFF))
			return false;
		router.send(CMD_WRITE_DRQ, addressed(addr, data));
		return true;
	}

	void readRFA(int addr, int length) {
		// Not gated on initialized. The length goes high byte first, so 300 gives 0x01, 0x2C.
		router.send(CMD_READ, (byte) addr, (byte) (length >> 8), (byte) length);
	}

	void requestGPIOUpdate() {
		router.send(CMD_GPIO_REQUEST);
	}

	void requestADValues() {
		router.send(CMD_AD_REQUEST);
	}

	void setGPIOState(int value) {
		// Only the low 16 bits of value are sent, high byte first.
		router.send(CMD_GPIO_SET, (byte) (value >> 8), (byte) value);
	}

	private static byte[] addressed(int addr, byte[] data) {
		byte[] payload = new byte[data.length + 1];
		payload[0] = (byte) addr;
		System.arraycopy(data, 0, payload, 1, data.length);
		return payload;
	}

	private static int word(byte[] p, int at) {
		// Reads big-endian unsigned: bytes 0x01, 0x2C give 300.
		return (p[at] & 0xFF) << 8 | p[at + 1] & 0xFF;
	}

	void onCommand(int command, byte[] p) {
		// Codes not listed here are ignored.
		switch (command) {
		case REPLY_IDENTITY:
			dsdSupported = p[0] != 0;
			// Built from bytes 1 to 4, high word first.
			dsdSerialNumber = word(p, 1) << 16 | word(p, 3);
			for (int i = 0, at = 5; i < identity.length; i++) {
				int n = p[at] & 0xFF;
				identity[i] = new String(p, at + 1, n, StandardCharsets.US_ASCII);
				// Each string is its length byte followed by that many bytes: with at = 5 and n =
				// 3, the text is bytes 6 to 8 and the next string starts at 9.
				at += n + 1;
			}
			// Set only after every string is parsed; this path never reports failure.
			initialized = true;
			handler.ibridgeInitFinished(true);
			break;
		case REPLY_DATA:
			handler.ibridgeReturnRFAData(p[0] & 0xFF, Arrays.copyOfRange(p, 1, p.length));
			break;
		case REPLY_GPIO:
			handler.ibridgeReturnGPIO(word(p, 0), word(p, 2));
			break;
		case REPLY_AD:
			handler.ibridgeReturnAD(p[0] & 0xFF, word(p, 1));
			break;
		case REPLY_SRQ:
			synchronized (this) {
				// Recorded before the handler hears of it, so a DRQ write made inside that
				// callback is accepted.
				requested.add(p[0] & 0xFF);
			}
			handler.ibridgeRequestRFAData(p[0] & 0xFF, p[1] & 0xFF);
			break;
		}
	}

	String getDeviceCode() {
		return identity[0];
	}

	String getFirmwareVersion() {
		return identity[1];
	}

	String getModelName() {
		return identity[2];
	}

	String getModelNumber() {
		return identity[3];
	}

	String getManufacturer() {
		return identity[4];
	}

	String getDSDModelCode() {
		return identity[5];
	}

	String getDSDFirmwareVersion() {
		return identity[6];
	}

	boolean isDSDSupported() {
		return dsdSupported;
	}

	int getDSDSerialNumber() {
		return dsdSerialNumber;
	}
}
