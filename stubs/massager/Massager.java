package massager;

import static com.lantaza.android.uSqueezLibrary.Protocol.uSqueezComProtocolConstants.*;

import android.bluetooth.BluetoothSocket;

import com.lantaza.iBridgeLibSDK.FrameListener;
import com.lantaza.iBridgeLibSDK.FrameStream;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * STAND-IN for the leg massager and its iBridge Bluetooth bridge, which are a device and not part
 * of this project. It sits on the far end of a Robolectric Bluetooth socket and answers the app's
 * frames as the bridge would: it acknowledges session open (63), data (67) and close (64) with 65,
 * applies resent data once, sends its own data as 66 until the app acknowledges it with 2, and
 * runs the bridge commands of com.lantaza.iBridgeLibSDK.BridgeController. It holds the massager's
 * registers: the status 0x02 (flags, program, vibration) and the set 0x82 (timer, flags, program,
 * vibration); each set is applied and answered with the new status, whose vibration is the level
 * that runs. remote() changes the program or vibration as the massager's own remote control would.
 */
public class Massager {
	public static final int STATUS = 0x02, SET = 0x82;
	private static final int POSITION_READY = 0x02, END_HOME = 0x04;
	/** The level that the massager's auto-vibration runs at. */
	private static final int AUTO_LEVEL = USQUEEZ_VIBRATION.WAVE.ordinal();

	private final byte[] status = { POSITION_READY | END_HOME, 0, 0 };
	private final byte[] set = new byte[4];
	private final Map<Integer, byte[]> registers = new LinkedHashMap<Integer, byte[]>();
	private int gpio = 0x0005;
	private final int[] ad = { 512, 1023 };
	/** While true, status reads go unanswered, as from a massager that is switched off. */
	public volatile boolean silent;
	private volatile Link link;

	/** A new socket whose far end is this massager; the app connects on it. */
	public BluetoothSocket socket() {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ShadowBluetoothSocket far = Shadow.extract(socket);
		link = new Link(socket, far.getOutputStreamSink(), far.getInputStreamFeeder());
		link.start();
		return socket;
	}

	public synchronized byte[] status() {
		return status.clone();
	}

	public synchronized byte[] setRegister() {
		return set.clone();
	}

	public synchronized byte[] register(int addr) {
		return registers.get(addr);
	}

	/** The massager's remote control picks a program and vibration; the app is told the status. */
	public void remote(int program, int vibration) {
		synchronized (this) {
			status[0] |= 0x01;
			status[1] = (byte) program;
			status[2] = (byte) vibration;
		}
		sendStatus();
	}

	/** The bridge asks the app for size bytes for addr. */
	public void requestData(int addr, int size) {
		send(0x88, (byte) addr, (byte) size);
	}

	/** The link breaks, as when the massager is carried out of range. */
	public void dropLink() {
		Link l = link;
		if (l != null)
			l.open = false;
	}

	public boolean linked() {
		Link l = link;
		return l != null && l.session >= 0;
	}

	private void sendStatus() {
		byte[] s = status();
		send(0x84, (byte) STATUS, s[0], s[1], s[2]);
	}

	private void send(int command, byte... payload) {
		Link l = link;
		if (l != null)
			l.send(command, payload);
	}

	private synchronized void applySet(byte[] data) {
		System.arraycopy(data, 0, set, 0, 4);
		status[0] = (byte) ((data[1] & 0x01) | POSITION_READY | END_HOME | ((data[1] & 0x02) << 2));
		status[1] = data[2];
		// the status holds the level that runs: AUTO runs its own level while auto-vibration is on
		status[2] = data[3] != USQUEEZ_VIBRATION_SET_AUTO ? data[3]
				: (byte) ((data[1] & RFA_UPHORIA_SET_FLAG_AUTOVIBRATE) != 0 ? AUTO_LEVEL : 0);
	}

	private synchronized byte[] read(int addr, int length) {
		byte[] held = addr == STATUS ? status : registers.get(addr);
		return Arrays.copyOf(held == null ? new byte[0] : held, length);
	}

	private void command(int command, byte[] p) {
		switch (command) {
		case 0x01:
			ByteArrayOutputStream id = new ByteArrayOutputStream();
			id.write(1);
			id.writeBytes(new byte[] { 0, 1, (byte) 0xE2, 0x40 });
			for (String s : new String[] { "MB-01", "2.1", "iBridge", "IB-200", "Lantaza", "LM-318", "1.4" }) {
				id.write(s.length());
				id.writeBytes(s.getBytes());
			}
			send(0x81, id.toByteArray());
			break;
		case 0x02:
		case 0x03:
			int addr = p[0] & 0xFF;
			byte[] data = Arrays.copyOfRange(p, 1, p.length);
			if (addr == SET && data.length == 4) {
				applySet(data);
				sendStatus();
			} else {
				synchronized (this) {
					registers.put(addr, data);
				}
			}
			break;
		case 0x04:
			if ((p[0] & 0xFF) == STATUS && silent)
				break;
			byte[] value = read(p[0] & 0xFF, (p[1] & 0xFF) << 8 | p[2] & 0xFF);
			byte[] reply = new byte[value.length + 1];
			reply[0] = p[0];
			System.arraycopy(value, 0, reply, 1, value.length);
			send(0x84, reply);
			break;
		case 0x06:
			gpio = (p[0] & 0xFF) << 8 | p[1] & 0xFF;
			// fall through: the new inputs are reported
		case 0x05:
			send(0x85, (byte) 0, (byte) 0x0F, (byte) (gpio >> 8), (byte) gpio);
			break;
		case 0x07:
			for (int i = 0; i < ad.length; i++)
				send(0x87, (byte) i, (byte) (ad[i] >> 8), (byte) ad[i]);
			break;
		}
	}

	/** One Bluetooth link; its thread does all the reading and writing of the far end. */
	private final class Link extends Thread implements FrameListener {
		private final BluetoothSocket socket;
		private final PipedInputStream sink;
		private final PipedOutputStream feeder;
		private final FrameStream frames;
		private final ConcurrentLinkedQueue<byte[]> outbox = new ConcurrentLinkedQueue<byte[]>();
		/** Own frames, sent one at a time: the head again every 500 ms until acknowledged. */
		private final ArrayDeque<byte[]> unacknowledged = new ArrayDeque<byte[]>();
		private final ByteArrayOutputStream received = new ByteArrayOutputStream();
		private volatile boolean open = true;
		private volatile int session = -1;
		private int lastData = -1;
		private int counter;
		private long sentAt;

		Link(BluetoothSocket socket, PipedInputStream sink, PipedOutputStream feeder) {
			super("massager");
			setDaemon(true);
			this.socket = socket;
			this.sink = sink;
			this.feeder = feeder;
			this.frames = new FrameStream(sink, feeder);
			frames.addListener(this);
		}

		void send(int command, byte... payload) {
			byte[] message = new byte[payload.length + 3];
			message[0] = (byte) command;
			message[1] = (byte) (payload.length >> 8);
			message[2] = (byte) payload.length;
			System.arraycopy(payload, 0, message, 3, payload.length);
			outbox.add(message);
		}

		@Override
		public void run() {
			boolean connected = false;
			try {
				while (open && (socket.isConnected() || !connected)) {
					connected |= socket.isConnected();
					if (sink.available() > 0)
						frames.readFrames();
					for (byte[] m; (m = outbox.poll()) != null;)
						write(m);
					if (!unacknowledged.isEmpty() && System.currentTimeMillis() - sentAt >= 500)
						transmit();
					Thread.sleep(5);
				}
				feeder.close();
			} catch (IOException | InterruptedException e) {
				open = false;
			}
			session = -1;
		}

		private void write(byte[] message) {
			if (session < 0)
				return;
			byte[] frame = new byte[message.length + 6];
			frame[1] = 66;
			frame[2] = (byte) (counter >> 8);
			frame[3] = (byte) counter;
			frame[4] = (byte) (session >> 8);
			frame[5] = (byte) session;
			System.arraycopy(message, 0, frame, 6, message.length);
			counter++;
			unacknowledged.add(frame);
			if (unacknowledged.size() == 1)
				transmit();
		}

		private void transmit() {
			sentAt = System.currentTimeMillis();
			frames.writeFrame(unacknowledged.peek());
		}

		@Override
		public void onFrame(byte[] payload, int length) {
			if (length < 4 || payload[0] != 0)
				return;
			int type = payload[1];
			int count = (payload[2] & 0xFF) << 8 | payload[3] & 0xFF;
			if (type == 2) {
				byte[] head = unacknowledged.peek();
				if (head != null && head[2] == payload[2] && head[3] == payload[3]) {
					unacknowledged.poll();
					if (!unacknowledged.isEmpty())
						transmit();
				}
				return;
			}
			frames.writeFrame(new byte[] { 0, 65, payload[2], payload[3], 0, (byte) type });
			if (type == 63) {
				session = (payload[4] & 0xFF) << 8 | payload[5] & 0xFF;
				received.reset();
			} else if (type == 64) {
				session = -1;
			} else if (type == 67 && count != lastData) {
				lastData = count;
				received.write(payload, 6, length - 6);
				byte[] bytes = received.toByteArray();
				int at = 0;
				while (bytes.length - at >= 3) {
					int size = (bytes[at + 1] & 0xFF) << 8 | bytes[at + 2] & 0xFF;
					if (bytes.length - at - 3 < size)
						break;
					command(bytes[at] & 0xFF, Arrays.copyOfRange(bytes, at + 3, at + 3 + size));
					at += 3 + size;
				}
				received.reset();
				received.write(bytes, at, bytes.length - at);
			}
		}
	}
}
