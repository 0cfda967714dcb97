/*
 * Lets tests watch an iBridgeStreamService as a queue of text lines. start links a new service to
 * the Massager, adds this object as its listener and runs the service on its own thread. Each
 * callback then appends a line such as "data 2 [6, 0, 0]" from that thread, and next hands the
 * lines to the test thread in order.
 */
package com.lantaza.iBridgeLibSDK;

import android.bluetooth.BluetoothSocket;

import massager.Massager;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: a stream service on a socket to the massager stand-in, and its events as text. */
public class Events implements iBridgeStreamListener {
	/**
	 * Unbounded and thread-safe: callbacks add on the service's thread while the test thread
	 * polls.
	 */
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	/** Starts a service on a new link to the massager, with this listening, on its own thread. */
	public iBridgeStreamService start(Massager massager) throws IOException {
		BluetoothSocket socket = massager.socket();
		socket.connect();
		iBridgeStreamService service = new iBridgeStreamService(socket.getInputStream(), socket.getOutputStream());
		// Added before the thread starts, so the first events cannot be missed.
		service.addListener(this);
		new Thread(service).start();
		return service;
	}

	/**
	 * Public so tests can put their own lines, such as "ready true", among the stream's.
	 */
	public void add(String event) {
		events.add(event);
	}

	/** The next event, waiting up to the given seconds; null when none came. */
	public String next(int seconds) throws InterruptedException {
		// poll returns null on timeout, so a missing event shows up as null rather than a hang.
		return events.poll(seconds, TimeUnit.SECONDS);
	}

	@Override
	public void eventProtocolInitialized(iBridgeStreamService service, boolean success) {
		add("init " + success);
	}

	@Override
	public void eventDRDY(iBridgeStreamService service, int addr, byte[] data) {
		add("data " + addr + " " + Arrays.toString(data));
	}

	@Override
	public void eventSRQ(iBridgeStreamService service, int addr, int size) {
		add("request " + addr + " " + size);
	}

	@Override
	public void eventGPIOInputChanged(iBridgeStreamService service, int mask, int bits) {
		add("gpio " + mask + " " + bits);
	}

	@Override
	public void eventADChanged(iBridgeStreamService service, int index, int value) {
		add("ad " + index + " " + value);
	}

	@Override
	public void eventConnectionLost(iBridgeStreamService service) {
		add("lost");
	}
}
