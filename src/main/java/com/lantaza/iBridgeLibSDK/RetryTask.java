/*
 * A timer task that holds only its PacketSender and reads the sender's package fields pending and
 * frameStream.
 */
package com.lantaza.iBridgeLibSDK;

import java.util.TimerTask;

/**
 * Writes the head of the sender's queue each time it runs; PacketSender runs it every 500 ms until
 * the head is acknowledged.
 */
final class RetryTask extends TimerTask {
	private final PacketSender sender;

	RetryTask(PacketSender sender) {
		this.sender = sender;
	}

	@Override
	public void run() {
		byte[] head;
		// The head is read under the sender's lock but written outside it, so the sender is not
		// locked during the write.
		synchronized (sender) {
			if (sender.pending.isEmpty())
				return;
			head = sender.pending.get(0).data;
		}
		sender.frameStream.writeFrame(head);
	}
}
