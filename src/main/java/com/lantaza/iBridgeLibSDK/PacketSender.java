/*
 * Runs a request and acknowledge protocol over FrameStream. sendFrame wraps each outgoing body in
 * a 4-byte header (0, type, 16-bit frame counter) and appends it to a FIFO queue. Only the queue
 * head gets a RetryTask, which the timer runs at once and every 500 ms until a matching reply
 * arrives. Replies come in through onFrame, which completes the head and schedules the next one.
 * Incoming type 66 data frames are routed by request sequence to the slot's DataCallback and
 * answered with a type 2 acknowledgement.
 */
package com.lantaza.iBridgeLibSDK;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class PacketSender implements FrameListener {
	FrameStream frameStream;

	/**
	 * Sequence given to each new request, sent as its low 16 bits; starts at 1000.
	 */
	private int requestCounter;
	/**
	 * Frame sequence of the last type 66 frame delivered; starts at 10000.
	 */
	private int lastReceivedSeq;
	/**
	 * Written into bytes 2-3 of each outgoing packet; replies echo it so onFrame can match them to
	 * the queue head.
	 */
	private int frameCounter;

	private RequestSlot[] slots;
	/**
	 * Only the head has a retryTask; later packets keep it null, and sendChunked relies on that to
	 * find one it may still extend.
	 */
	ArrayList<PendingPacket> pending;
	private java.util.Timer timer;

	public PacketSender(FrameStream frameStream) {
		this.frameStream = frameStream;
		this.pending = new ArrayList<PendingPacket>();

		this.slots = new RequestSlot[1];
		for (int i = 0; i < slots.length; i++) {
			this.slots[i] = new RequestSlot();
		}

		// Daemon timer, so scheduled retries do not keep the JVM running.
		this.timer = new java.util.Timer(true);
		this.requestCounter = 1000;
		this.lastReceivedSeq = 10000;

		frameStream.addListener(this);
	}

	/**
	 * Cancels every queued retry and returns the slot to state 0 with no callback.
	 */
	public final synchronized void clear() {
		for (PendingPacket packet : this.pending) {
			if (packet.retryTask != null)
				packet.retryTask.cancel();
		}
		this.pending.clear();
		for (RequestSlot slot : this.slots) {
			slot.state = 0;
			slot.callback = null;
		}
	}

	@Override
	protected final void finalize() {
		this.timer.cancel();
	}

	public final void sendRequest(int slotIndex, DataCallback callback) {
		// Body is the big-endian sequence plus 1; e.g. counter 1000 gives 0x03 0xE8 0x01, then the
		// counter becomes 1001.
		RequestSlot slot = this.slots[0];
		slot.state = 1;
		slot.sequence = this.requestCounter;
		slot.callback = callback;

		byte[] body = { (byte) (this.requestCounter >> 8),
				(byte) this.requestCounter, 1 };
		this.requestCounter += 1;

		sendFrame((byte) 63, body, new SendCallback(this, slot));
	}

	public final synchronized void abortRequest(int slotIndex) {
		RequestSlot slot = this.slots[0];
		int sequence = slot.sequence;
		// Walks backwards so remove(j - 1) shifts no entry still to be visited; drops each type 67
		// chunk whose bytes 4-5 carry this request's sequence.
		for (int j = this.pending.size(); j > 0; j--) {
			PendingPacket packet = this.pending
					.get(j - 1);
			byte[] frame = packet.data;
			if ((frame[1] == 67)
					&& (frame[4] == (byte) (sequence >> 8) && frame[5] == (byte) sequence)) {
				if (packet.retryTask != null)
					packet.retryTask.cancel();
				this.pending.remove(j - 1);
			}
		}
		// A removed head leaves the next packet to be sent.
		if (!this.pending.isEmpty() && this.pending.get(0).retryTask == null)
			scheduleRetry();
		// Outside states 1 and 2, so sendChunked ignores further data and incoming type 66 frames
		// get status 2.
		slot.state = 3;
		slot.callback = null;

		sendFrame((byte) 64, new byte[] { (byte) (slot.sequence >> 8),
				(byte) slot.sequence }, new ResetCallback(this,
								slot));
	}

	public final synchronized void sendChunked(int slotIndex,
			byte[] data) {
		RequestSlot slot = this.slots[0];
		if ((slot.state != 1) && (slot.state != 2))
			return;
		int sequence = slot.sequence;
		PendingPacket open = null;
		// Only a type 67 chunk of this request that is not yet the head (no retryTask) may be
		// changed before the timer handles it.
		for (int j = this.pending.size(); j > 0; j--) {
			PendingPacket candidate = this.pending
					.get(j - 1);
			if ((candidate.retryTask == null)
					&& (candidate.data[1] == 67)
					&& (candidate.data[4] == (byte) (sequence >> 8) && candidate.data[5] == (byte) sequence)) {
				open = candidate;
				break;
			}
		}
		int sent = 0;
		// Merged packets are capped at 128 bytes including header; e.g. an open 10-byte packet
		// plus 200 new bytes becomes 128 bytes, taking 118, and the other 82 go into a new chunk.
		if ((open != null) && (open.data.length < 128)) {
			byte[] merged = new byte[Math.min(data.length
					+ open.data.length, 128)];
			sent = merged.length - open.data.length;
			System.arraycopy(open.data, 0, merged, 0,
					open.data.length);
			System.arraycopy(data, 0, merged,
					open.data.length, sent);
			open.data = merged;
			if (data.length == sent)
				return;
		}
		// Each new chunk is the 2-byte sequence plus at most 126 data bytes; e.g. 300 bytes give
		// chunks of 126, 126 and 48.
		while (sent < data.length) {
			int length = Math.min(data.length - sent, 126);
			byte[] chunk = new byte[length + 2];
			chunk[0] = (byte) (slot.sequence >> 8);
			chunk[1] = (byte) slot.sequence;
			System.arraycopy(data, sent, chunk, 2, length);
			sendFrame((byte) 67, chunk, new ChunkCallback(this));
			sent += length;
		}
	}

	private synchronized void scheduleRetry() {
		if (!this.pending.isEmpty()) {
			PendingPacket head = this.pending.get(0);
			head.retryTask = new RetryTask(this);
			// Delay 0, then a 500 ms period, until completeHead or clear cancels the task.
			this.timer.schedule(head.retryTask, 0L, 500L);
		}
	}

	final synchronized void completeHead() {
		if (!this.pending.isEmpty()) {
			// The head always has a retryTask here, since enqueue, completeHead and abortRequest
			// schedule the new head; purge removes the cancelled task from the timer queue.
			this.pending.remove(0).retryTask.cancel();
			this.timer.purge();
			scheduleRetry();
		}
	}

	private synchronized void enqueue(PendingPacket packet) {
		this.pending.add(packet);
		// Only a packet entering an empty queue is scheduled; later ones wait until completeHead
		// promotes them.
		if (this.pending.size() == 1)
			scheduleRetry();
	}

	@Override
	public final void onFrame(byte[] frame, int length) {
		// Replies need a zero first byte and more than the 4-byte header.
		if ((length <= 4) || (frame[0] != 0))
			return;
		switch (frame[1]) {
		case 66:
			if (length < 6)
				break;
			// The sender's frame sequence, and the request sequence it belongs to.
			int frameSeq = ((frame[2] & 0xFF) << 8 | frame[3] & 0xFF);
			int requestSeq = ((frame[4] & 0xFF) << 8 | frame[5] & 0xFF);
			// Status 1 means no slot has this sequence, 0 that the slot is in state 2 and 2 that
			// it is in any other state.
			int status = 1;
			for (RequestSlot slot : this.slots) {
				if (slot.sequence != requestSeq)
					continue;
				if (slot.state == 2) {
					// A resent frame with the same frame sequence is acknowledged again but not
					// passed to the callback twice.
					if (frameSeq != this.lastReceivedSeq) {
						byte[] payload = new byte[length - 4 - 2];
						this.lastReceivedSeq = frameSeq;
						System.arraycopy(frame, 6, payload, 0,
								payload.length);
						if (slot.callback != null)
							slot.callback.onData(payload, payload.length);
					}
					status = 0;
				} else {
					status = 2;
				}
				break;
			}

			byte[] ackBody = new byte[2];
			ackBody[0] = (byte) status;
			ackBody[1] = 66;
			// Written straight to the stream, not queued: header 0, 2 and the echoed frame
			// sequence, then status and 66.
			byte[] ack = new byte[4 + ackBody.length];
			ack[0] = 0;
			ack[1] = 2;
			ack[2] = (byte) (frameSeq >> 8);
			ack[3] = (byte) frameSeq;
			System.arraycopy(ackBody, 0, ack, 4, ackBody.length);

			this.frameStream.writeFrame(ack);
			break;
		case 65: {
			if ((length < 6) || this.pending.isEmpty())
				break;
			PendingPacket head = this.pending.get(0);
			byte[] sent = head.data;
			// A type 65 reply must echo the head's frame counter in bytes 2-3 and its type in byte
			// 5, and pass the head's validator.
			if ((frame[2] != sent[2])
					|| (frame[3] != sent[3])
					|| (frame[5] != sent[1])
					|| (!head.validator.matches(frame)))
				break;
			completeHead();
			break;
		}
		default:
			if (this.pending.isEmpty())
				break;
			PendingPacket head = this.pending.get(0);
			byte[] sent = head.data;
			// Any other reply completes the head if it echoes the frame counter and its type is
			// the sent type plus one, e.g. 67 answered by 68.
			if ((frame[2] != sent[2])
					|| (frame[3] != sent[3])
					|| (frame[1] != sent[1] + 1))
				break;
			completeHead();
		}
	}

	private void sendFrame(byte type, byte[] body,
			ResponseValidator validator) {
		// The counter goes out as its low 16 bits and advances after queueing, so queued packets
		// carry distinct values until it wraps at 65536.
		byte[] frame = new byte[4 + body.length];
		frame[0] = 0;
		frame[1] = type;
		frame[2] = (byte) (this.frameCounter >> 8);
		frame[3] = (byte) this.frameCounter;
		System.arraycopy(body, 0, frame, 4,
				body.length);
		enqueue(new PendingPacket(frame, validator));
		this.frameCounter += 1;
	}

	final class PendingPacket {
		public byte[] data;
		public PacketSender.ResponseValidator validator;
		public TimerTask retryTask;

		public PendingPacket(byte[] data,
				PacketSender.ResponseValidator validator) {
			this.data = data;
			this.validator = validator;
			this.retryTask = null;
		}
	}

	/**
	 * Accepts any reply; the callbacks given to sendFrame are subclasses of it.
	 */
	class ResponseValidator {
		ResponseValidator() {
		}

		public boolean matches(byte[] data) {
			return true;
		}
	}

	/**
	 * State is 0 after clear, 1 after sendRequest and 3 after abortRequest; only in state 2 does
	 * incoming data reach the callback.
	 */
	final class RequestSlot {
		public int sequence;
		public int state;
		public DataCallback callback;

		public RequestSlot() {
			// Resets the outer request counter; the outer constructor sets its start value afterwards.
			PacketSender.this.requestCounter = -1;
			this.state = 0;
			this.callback = null;
		}
	}
}
