/*
 * Callbacks that an iBridgeStreamService makes to each registered listener, one per bridge event;
 * iBridgeStreamController gives empty defaults for all of them.
 */
package com.lantaza.iBridgeLibSDK;

/**
 * Events of an iBridgeStreamService. They arrive on the thread that runs the service.
 */
public interface iBridgeStreamListener {
	/**
	 * uSqueezService starts the massager protocol only when success is true.
	 */
	void eventProtocolInitialized(iBridgeStreamService service, boolean success);

	/** Data read from the RFA interface at addr. */
	void eventDRDY(iBridgeStreamService service, int addr, byte[] data);

	/** The bridge asks for size bytes at addr; answer with a DRQ write. */
	void eventSRQ(iBridgeStreamService service, int addr, int size);

	void eventGPIOInputChanged(iBridgeStreamService service, int mask, int bits);

	void eventADChanged(iBridgeStreamService service, int index, int value);

	void eventConnectionLost(iBridgeStreamService service);
}
