/*
 * Holds the slot whose session is being closed and resets it when the acknowledgement comes.
 */
package com.lantaza.iBridgeLibSDK;

/**
 * Validates the acknowledgement of a session close: the slot goes back to idle (state 0).
 */
final class ResetCallback extends PacketSender.ResponseValidator {
	private final PacketSender.RequestSlot slot;

	ResetCallback(PacketSender sender, PacketSender.RequestSlot slot) {
		sender.super();
		this.slot = slot;
	}

	@Override
	public boolean matches(byte[] frame) {
		// Any acknowledgement resets the slot, whatever its status byte.
		slot.state = 0;
		return true;
	}
}
