package com.lantaza.iBridgeLibSDK;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Central stream service implementation for iBridge-related communications.
 * <p>
 * Use {@link #writeRFA(RFA_TRANSFER_MODE, int, byte[])} to write data to an
 * attached connector.
 * <p>
 * Use {@link #readRFA(int, int)} to read data from an attached connector.
 */
public class iBridgeStreamService implements BridgeEventHandler, Runnable {
	/**
	 * Transfer types for the RFA interface.
	 */
	public static enum RFA_TRANSFER_MODE {
		NORMAL,
		DRQ
	};

	private FrameStream frameStream;
	private PacketSender sender;
	/**
	 * The controller is started in the constructor; frames are read only once run() executes on a
	 * caller-supplied thread.
	 */
	private BridgeController controller;
	private CopyOnWriteArrayList<iBridgeStreamListener> listeners;

	/**
	 * Instantiates an iBridgeStreamService with the given input/output streams.
	 * Callers are responsible for acquiring and closing the associated
	 * streams.
	 *
	 * @param input
	 *            Input stream for iBridge data
	 * @param output
	 *            Output stream for iBridge data
	 */
	public iBridgeStreamService(final InputStream input, final OutputStream output) {
		this.listeners = new CopyOnWriteArrayList<iBridgeStreamListener>();

		this.frameStream = new FrameStream(input, output);
		this.sender = new PacketSender(this.frameStream);
		this.controller = new BridgeController(new CommandRouter(this.sender), this);
		this.controller.start();
	}

	@Override
	public void run() {
		boolean keepgoing = true;
		while (keepgoing) {
			try {
				keepgoing = this.frameStream.readFrames();
			} catch (IOException e) {
				break;
			}
		}

		cancel();

		for (iBridgeStreamListener l : this.listeners) {
			l.eventConnectionLost(this);
		}
	}

	/**
	 * Stops the controller and drops every queued packet and open request; listeners are not
	 * notified here.
	 */
	public void cancel() {
		this.controller.stop();
		this.sender.clear();
	}

	/**
	 * Duplicate registrations are ignored, so a listener is never called twice per event.
	 */
	public void addListener(final iBridgeStreamListener l) {
		if (!this.listeners.contains(l)) {
			this.listeners.add(l);
		}
	}

	public void removeListener(final iBridgeStreamListener l) {
		if (this.listeners.contains(l)) {
			this.listeners.remove(l);
		}
	}

	/**
	 * Writes the given data to the RFA interface using the given transfer mode.
	 *
	 * @return true if the controller accepted the write.
	 */
	public boolean writeRFA(final RFA_TRANSFER_MODE transferType, final int addr, final byte[] data) {
		boolean success = false;
		// A null transferType throws NullPointerException from the switch.
		switch (transferType) {
		case NORMAL:
			success = controller.writeNormal(addr, data);
			break;
		case DRQ:
			success = controller.writeDrq(addr, data);
			break;
		}
		return success;
	}

	public void readRFA(final int addr, final int length) {
		controller.readRFA(addr, length);
	}

	public void requestGPIOUpdate() {
		controller.requestGPIOUpdate();
	}

	public void requestADValues() {
		controller.requestADValues();
	}

	public void setGPIOState(final int value) {
		controller.setGPIOState(value);
	}

	public String getDSDModelCode() {
		return controller.getDSDModelCode();
	}

	public String getDSDFirmwareVersion() {
		return controller.getDSDFirmwareVersion();
	}

	public boolean isDSDSupported() {
		return controller.isDSDSupported();
	}

	public int getDSDSerialNumber() {
		return controller.getDSDSerialNumber();
	}

	public String getDeviceCode() {
		return controller.getDeviceCode();
	}

	public String getFirmwareVersion() {
		return controller.getFirmwareVersion();
	}

	public String getModelName() {
		return controller.getModelName();
	}

	public String getModelNumber() {
		return controller.getModelNumber();
	}

	public String getManufacturer() {
		return controller.getManufacturer();
	}

	// BridgeEventHandler impl ////////////////////////////////////////////////

	@Override
	public void ibridgeInitFinished(final boolean success) {
		for (iBridgeStreamListener l : this.listeners) {
			l.eventProtocolInitialized(this, success);
		}
	}

	@Override
	public void ibridgeReturnRFAData(final int addr, final byte[] data) {
		for (iBridgeStreamListener l : this.listeners) {
			l.eventDRDY(this, addr, data);
		}
	}

	@Override
	public void ibridgeRequestRFAData(final int addr, final int size) {
		for (iBridgeStreamListener l : this.listeners) {
			l.eventSRQ(this, addr, size);
		}
	}

	@Override
	public void ibridgeReturnGPIO(final int mask, final int bits) {
		for (iBridgeStreamListener l : this.listeners) {
			l.eventGPIOInputChanged(this, mask, bits);
		}
	}

	public void ibridgeReturnAD(final int index, final int value) {
		for (iBridgeStreamListener l : this.listeners) {
			l.eventADChanged(this, index, value);
		}
	}

}
