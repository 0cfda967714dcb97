/*
 * Receives session data; only the first length bytes of data are valid.
 */
package com.lantaza.iBridgeLibSDK;

/**
 * Receives the session data that the bridge sends in type 66 frames, once per frame.
 */
public interface DataCallback {
	void onData(byte[] data, int length);
}
