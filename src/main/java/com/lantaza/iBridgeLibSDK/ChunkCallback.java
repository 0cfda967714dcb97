/*
 * Binds a PacketSender.ResponseValidator to its sender through sender.super() and adds nothing, so
 * the inherited check decides.
 */
package com.lantaza.iBridgeLibSDK;

/**
 * Validates the acknowledgement of a data chunk; any acknowledgement of it completes it.
 */
final class ChunkCallback extends PacketSender.ResponseValidator {
	ChunkCallback(PacketSender sender) {
		sender.super();
	}
}
