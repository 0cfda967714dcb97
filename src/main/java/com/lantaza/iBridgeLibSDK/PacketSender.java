package com.lantaza.iBridgeLibSDK;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Queues outgoing packets and keeps only the head of the queue on a 500 ms repeating timer task.
 * The head is dropped once a matching reply frame arrives. Incoming data frames (type 66) are
 * delivered to the request slot's callback and answered with an acknowledgement.
 */
public final class PacketSender implements FrameListener {
	FrameStream frameStream;

	private int requestCounter;
	private int lastReceivedSeq;
	private int frameCounter;

	/**
	 * One slot only, so every request, chunk and abort uses slots[0]. States used here: 0 idle, 1
	 * after sendRequest, 2 required for data delivery, 3 after abortRequest.
	 */
	private RequestSlot[] slots;
	ArrayList<PendingPacket> pending;
	private java.util.Timer timer;

	public PacketSender(FrameStream paramFrameStream) {
		this.frameStream = paramFrameStream;
		this.pending = new ArrayList<PendingPacket>();

		this.slots = new RequestSlot[1];
		for (int i = 0; i < slots.length; i++) {
			this.slots[i] = new RequestSlot();
		}

		// Daemon timer, so pending retries never keep the JVM alive.
		this.timer = new java.util.Timer(true);
		// Set after the slots are built, because the RequestSlot constructor overwrites this
		// counter.
		this.requestCounter = 1000;
		this.lastReceivedSeq = 10000;

		paramFrameStream.addListener(this);
	}

	/**
	 * Cancels every retry task before emptying the queue, so no timer task outlives its packet.
	 */
	public final synchronized void clear() {
		for (PendingPacket localPendingPacket : this.pending) {
			if (localPendingPacket.retryTask != null)
				localPendingPacket.retryTask.cancel();
		}
		this.pending.clear();
		for (RequestSlot localRequestSlot : this.slots) {
			localRequestSlot.state = 0;
			localRequestSlot.callback = null;
		}
	}

	@Override
	protected final void finalize() {
		this.timer.cancel();
	}

	/**
	 * Body is the request counter big-endian plus a trailing 1. The first request (1000 = 0x03E8)
	 * sends 03 E8 01.
	 */
	public final void sendRequest(int paramInt, DataCallback paramDataCallback) {
		RequestSlot localRequestSlot = this.slots[0];
		localRequestSlot.state = 1;
		localRequestSlot.sequence = this.requestCounter;
		localRequestSlot.callback = paramDataCallback;

		byte[] arrayOfByte = { (byte) (this.requestCounter >> 8),
				(byte) this.requestCounter, 1 };
		this.requestCounter += 1;

		sendFrame((byte) 63, arrayOfByte, new SendCallback(this, localRequestSlot));
	}

	public final synchronized void abortRequest(int paramInt) {
		RequestSlot localRequestSlot = this.slots[0];
		int i = localRequestSlot.sequence;
		// Walks from the end so removing index j-1 does not shift entries still to be visited.
		for (int j = this.pending.size(); j > 0; j--) {
			PendingPacket localPendingPacket = this.pending
					.get(j - 1);
			byte[] arrayOfByte = localPendingPacket.data;
			// Chunk frames (type 67) carry the slot sequence at bytes 4-5, after the 4-byte frame
			// header.
			if ((arrayOfByte[1] == 67)
					&& (arrayOfByte[4] == (byte) (i >> 8) && arrayOfByte[5] == (byte) i)) {
				if (localPendingPacket.retryTask != null)
					localPendingPacket.retryTask.cancel();
				this.pending.remove(j - 1);
			}
		}
		// A removed head leaves the next packet to be sent.
		if (!this.pending.isEmpty() && this.pending.get(0).retryTask == null)
			scheduleRetry();
		localRequestSlot.state = 3;
		localRequestSlot.callback = null;

		sendFrame((byte) 64, new byte[] { (byte) (localRequestSlot.sequence >> 8),
				(byte) localRequestSlot.sequence }, new ResetCallback(this,
								localRequestSlot));
	}

	/**
	 * Appends to the newest queued chunk that has no retry task yet, up to 128 bytes including its
	 * header. The rest goes out as new chunks of at most 126 data bytes plus the 2 sequence bytes.
	 * For 300 bytes with nothing to merge, the chunks are 126, 126 and 48.
	 */
	public final synchronized void sendChunked(int paramInt,
			byte[] paramArrayOfByte) {
		RequestSlot localRequestSlot = this.slots[0];
		// Data is dropped silently unless a request is open (state 1 or 2).
		if ((localRequestSlot.state != 1) && (localRequestSlot.state != 2))
			return;
		int i = localRequestSlot.sequence;
		PendingPacket localPendingPacket = null;
		for (int j = this.pending.size(); j > 0; j--) {
			PendingPacket localPendingPacket2 = this.pending
					.get(j - 1);
			if ((localPendingPacket2.retryTask == null)
					&& (localPendingPacket2.data[1] == 67)
					&& (localPendingPacket2.data[4] == (byte) (i >> 8) && localPendingPacket2.data[5] == (byte) i)) {
				localPendingPacket = localPendingPacket2;
				break;
			}
		}
		int k = 0;
		// With a queued chunk of 100 bytes and 300 new bytes, 28 are merged and 272 remain for new
		// chunks.
		if ((localPendingPacket != null) && (localPendingPacket.data.length < 128)) {
			byte[] arrayOfByte = new byte[Math.min(paramArrayOfByte.length
					+ localPendingPacket.data.length, 128)];
			k = arrayOfByte.length - localPendingPacket.data.length;
			System.arraycopy(localPendingPacket.data, 0, arrayOfByte, 0,
					localPendingPacket.data.length);
			System.arraycopy(paramArrayOfByte, 0, arrayOfByte,
					localPendingPacket.data.length, k);
			localPendingPacket.data = arrayOfByte;
			if (paramArrayOfByte.length == k)
				return;
		}
		while (k < paramArrayOfByte.length) {
			int m = Math.min(paramArrayOfByte.length - k, 126);
			byte[] arrayOfByte = new byte[m + 2];
			arrayOfByte[0] = (byte) (localRequestSlot.sequence >> 8);
			arrayOfByte[1] = (byte) localRequestSlot.sequence;
			System.arraycopy(paramArrayOfByte, k, arrayOfByte, 2, m);
			sendFrame((byte) 67, arrayOfByte, new ChunkCallback(this));
			k += m;
		}
	}

	/**
	 * Only the head gets a task; it starts at once and repeats every 500 ms until cancelled.
	 */
	private synchronized void scheduleRetry() {
		if (!this.pending.isEmpty()) {
			PendingPacket localPendingPacket = this.pending.get(0);
			localPendingPacket.retryTask = new RetryTask(this);
			this.timer.schedule(localPendingPacket.retryTask, 0L, 500L);
		}
	}

	/**
	 * The head always has a retry task here, because enqueue or a previous completeHead scheduled
	 * it. purge() drops the cancelled task from the timer queue.
	 */
	final synchronized void completeHead() {
		if (!this.pending.isEmpty()) {
			this.pending.remove(0).retryTask.cancel();
			this.timer.purge();
			scheduleRetry();
		}
	}

	private synchronized void enqueue(PendingPacket paramPendingPacket) {
		this.pending.add(paramPendingPacket);
		// Schedules only when the queue was empty; otherwise the current head's completion
		// schedules the next packet.
		if (this.pending.size() == 1)
			scheduleRetry();
	}

	@Override
	public final void onFrame(byte[] paramArrayOfByte, int paramInt) {
		// Frames need a 4-byte header with byte 0 equal to 0.
		if ((paramInt <= 4) || (paramArrayOfByte[0] != 0))
			return;
		switch (paramArrayOfByte[1]) {
		case 66:
			if (paramInt < 6)
				break;
			// i is the sender's frame sequence and j is the request sequence it belongs to.
			int i = ((paramArrayOfByte[2] & 0xFF) << 8 | paramArrayOfByte[3] & 0xFF);
			int j = ((paramArrayOfByte[4] & 0xFF) << 8 | paramArrayOfByte[5] & 0xFF);
			// Acknowledgement status: 1 means no slot has this sequence, 2 means the slot is not
			// accepting data, 0 means accepted.
			int k = 1;
			for (RequestSlot localRequestSlot : this.slots) {
				if (localRequestSlot.sequence != j)
					continue;
				if (localRequestSlot.state == 2) {
					// A repeated sequence is not delivered again but is still acknowledged, so the
					// peer stops resending.
					if (i != this.lastReceivedSeq) {
						// Payload is everything after the 6-byte header.
						byte[] arrayOfByte2 = new byte[paramInt - 4 - 2];
						this.lastReceivedSeq = i;
						System.arraycopy(paramArrayOfByte, 6, arrayOfByte2, 0,
								arrayOfByte2.length);
						if (localRequestSlot.callback != null)
							localRequestSlot.callback.onData(arrayOfByte2, arrayOfByte2.length);
					}
					k = 0;
				} else {
					k = 2;
				}
				break;
			}

			byte[] arrayOfByte1 = new byte[2];
			arrayOfByte1[0] = (byte) k;
			arrayOfByte1[1] = 66;
			byte[] arrayOfByte3 = new byte[4 + arrayOfByte1.length];
			arrayOfByte3[0] = 0;
			arrayOfByte3[1] = 2;
			arrayOfByte3[2] = (byte) (i >> 8);
			arrayOfByte3[3] = (byte) i;
			System.arraycopy(arrayOfByte1, 0, arrayOfByte3, 4, arrayOfByte1.length);

			// The acknowledgement is written directly, not queued, so it is never retried.
			this.frameStream.writeFrame(arrayOfByte3);
			break;
		case 65:
			if ((paramInt < 6) || this.pending.isEmpty())
				break;
			PendingPacket localPendingPacket1 = this.pending.get(0);
			// Type 65 completes the head when the frame counter matches, byte 5 echoes the head's
			// type, and the validator agrees.
			byte[] arrayOfByte4 = localPendingPacket1.data;
			if ((paramArrayOfByte[2] != arrayOfByte4[2])
					|| (paramArrayOfByte[3] != arrayOfByte4[3])
					|| (paramArrayOfByte[5] != arrayOfByte4[1])
					|| (!localPendingPacket1.validator.matches(paramArrayOfByte)))
				break;
			completeHead();
			break;
		default:
			if (this.pending.isEmpty())
				break;
			PendingPacket localPendingPacket2 = this.pending.get(0);
			byte[] arrayOfByte5 = localPendingPacket2.data;
			// Any other type completes the head if it is the head's type plus one with the same
			// frame counter.
			if ((paramArrayOfByte[2] != arrayOfByte5[2])
					|| (paramArrayOfByte[3] != arrayOfByte5[3])
					|| (paramArrayOfByte[1] != arrayOfByte5[1] + 1))
				break;
			ResponseValidator localResponseValidator = localPendingPacket2.validator;
			completeHead();
		}
	}

	/**
	 * Frame layout: 0, type, 16-bit frame counter big-endian, body. A counter of 0x0102 gives
	 * bytes 01 02.
	 */
	private void sendFrame(byte paramByte, byte[] paramArrayOfByte,
			ResponseValidator paramResponseValidator) {
		byte[] arrayOfByte = new byte[4 + paramArrayOfByte.length];
		arrayOfByte[0] = 0;
		arrayOfByte[1] = paramByte;
		arrayOfByte[2] = (byte) (this.frameCounter >> 8);
		arrayOfByte[3] = (byte) this.frameCounter;
		System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 4,
				paramArrayOfByte.length);
		enqueue(new PendingPacket(arrayOfByte, paramResponseValidator));
		this.frameCounter += 1;
	}

	final class PendingPacket {
		public byte[] data;
		public PacketSender.ResponseValidator validator;
		public TimerTask retryTask;

		public PendingPacket(byte[] paramArrayOfByte,
				PacketSender.ResponseValidator paramResponseValidator) {
			this.data = paramArrayOfByte;
			this.validator = paramResponseValidator;
			this.retryTask = null;
		}
	}

	class ResponseValidator {
		ResponseValidator() {
		}

		/**
		 * This base class accepts every frame.
		 */
		public boolean matches(byte[] paramArrayOfByte) {
			return true;
		}
	}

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
