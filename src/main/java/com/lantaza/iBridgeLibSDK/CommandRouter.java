/*
 * Frames bridge commands onto slot 0 of the PacketSender and rebuilds the commands that come back.
 * onData appends incoming bytes and hands each complete command to the controller set by open. It
 * keeps any partial tail for the next call.
 */
package com.lantaza.iBridgeLibSDK;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Carries the bridge commands through the one PacketSender session. Each command is its code, the
 * length of its payload (two bytes) and the payload, so commands read back whole however the chunks
 * were merged or split on the way.
 */
final class CommandRouter implements DataCallback {
	private final PacketSender sender;
	private BridgeController receiver;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	CommandRouter(PacketSender sender) {
		this.sender = sender;
	}

	synchronized void open(BridgeController receiver) {
		this.receiver = receiver;
		// Drops a partial command left over from an earlier session.
		received.reset();
		sender.sendRequest(0, this);
	}

	void close() {
		sender.abortRequest(0);
	}

	void send(int command, byte... payload) {
		// Example: command 0x01 with no payload becomes [1, 0, 0], and a 300-byte payload gets
		// length bytes 1, 44.
		byte[] message = new byte[payload.length + 3];
		message[0] = (byte) command;
		message[1] = (byte) (payload.length >> 8);
		message[2] = (byte) payload.length;
		System.arraycopy(payload, 0, message, 3, payload.length);
		sender.sendChunked(0, message);
	}

	@Override
	public synchronized void onData(byte[] data, int length) {
		received.write(data, 0, length);
		byte[] bytes = received.toByteArray();
		int at = 0;
		while (bytes.length - at >= 3) {
			int size = (bytes[at + 1] & 0xFF) << 8 | bytes[at + 2] & 0xFF;
			// A command whose payload has not fully arrived stops the loop; for example, [0x84, 0,
			// 3, 2, 9] waits for its third payload byte.
			if (bytes.length - at - 3 < size)
				break;
			receiver.onCommand(bytes[at] & 0xFF, Arrays.copyOfRange(bytes, at + 3, at + 3 + size));
			at += 3 + size;
		}
		received.reset();
		// Keeps only the unread tail.
		received.write(bytes, at, bytes.length - at);
	}
}
