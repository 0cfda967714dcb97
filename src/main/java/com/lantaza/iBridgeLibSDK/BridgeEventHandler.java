/*
 * Callbacks from BridgeController.onCommand, one per reply kind, with the payload fields already
 * parsed into ints and copied bytes.
 */
package com.lantaza.iBridgeLibSDK;

/**
 * What BridgeController reports back to the stream service.
 */
public interface BridgeEventHandler {
	void ibridgeInitFinished(boolean success);

	void ibridgeReturnRFAData(int addr, byte[] data);

	void ibridgeRequestRFAData(int addr, int size);

	void ibridgeReturnGPIO(int mask, int bits);

	void ibridgeReturnAD(int index, int value);
}
