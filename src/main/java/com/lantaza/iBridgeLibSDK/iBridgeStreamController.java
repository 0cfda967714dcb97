/*
 * Adapter base for iBridgeStreamListener: its constructor adds the new object to the given
 * service's listeners, and every event defaults to doing nothing.
 */
package com.lantaza.iBridgeLibSDK;

/**
 * Base of the classes that drive a device through an iBridgeStreamService. It registers itself as
 * a listener of the service; subclasses override the events they need.
 */
public abstract class iBridgeStreamController implements iBridgeStreamListener {
	/**
	 * The service this controller listens to, visible to subclasses.
	 */
	protected iBridgeStreamService mStreamService;

	public iBridgeStreamController(iBridgeStreamService streamService) {
		mStreamService = streamService;
		// Registration happens before a subclass's own constructor body runs, and creating the
		// object is enough to receive events.
		mStreamService.addListener(this);
	}

	@Override
	public void eventProtocolInitialized(iBridgeStreamService service, boolean success) {
	}

	@Override
	public void eventDRDY(iBridgeStreamService service, int addr, byte[] data) {
	}

	@Override
	public void eventSRQ(iBridgeStreamService service, int addr, int size) {
	}

	@Override
	public void eventGPIOInputChanged(iBridgeStreamService service, int mask, int bits) {
	}

	@Override
	public void eventADChanged(iBridgeStreamService service, int index, int value) {
	}

	@Override
	public void eventConnectionLost(iBridgeStreamService service) {
	}
}
