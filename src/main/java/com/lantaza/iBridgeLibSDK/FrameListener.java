/*
 * The callback type that FrameStream.addListener takes; it is called once per checked frame.
 */
package com.lantaza.iBridgeLibSDK;

/**
 * Receives each frame that FrameStream reads with a valid checksum. The buffer is shared and is
 * overwritten by the next frame, so only its first length bytes count and a listener copies what it
 * keeps.
 */
public interface FrameListener {
	void onFrame(byte[] payload, int length);
}
