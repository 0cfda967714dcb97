/*
 * Holds the slot being opened and updates it from the acknowledgement's status.
 */
package com.lantaza.iBridgeLibSDK;

/**
 * Validates the acknowledgement of a session open: status 0 moves the slot to state 2, in which it
 * takes data.
 */
final class SendCallback extends PacketSender.ResponseValidator {
	private final PacketSender.RequestSlot slot;

	SendCallback(PacketSender sender, PacketSender.RequestSlot slot) {
		sender.super();
		this.slot = slot;
	}

	@Override
	public boolean matches(byte[] frame) {
		// Byte 4 is the status. A nonzero status leaves the state as it was, but the
		// acknowledgement is still accepted.
		if (frame[4] == 0)
			slot.state = 2;
		return true;
	}
}
