/*
 * Checks FrameStream and PacketSender without a socket. Frames are written to a byte buffer and
 * read back through a FrameStream whose input returns a limited number of bytes per read. The
 * first test covers frame layout, split reads and a bad checksum. The others feed PacketSender
 * hand-built frames, decode what it wrote, and time its resends with sleeps.
 */
package com.lantaza.iBridgeLibSDK;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules under the stream service: FrameStream's framing, and PacketSender's resending and
 * acknowledging. */
public class FramingTest {
	/**
	 * Filled by the listener that reader adds, one text entry per frame.
	 */
	private final List<String> frames = new ArrayList<String>();

	private FrameStream reader(byte[] bytes, int chunk) {
		InputStream in = new ByteArrayInputStream(bytes) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				// Caps each read at chunk bytes, so frames arrive split across reads.
				return super.read(b, off, Math.min(len, chunk));
			}
		};
		FrameStream stream = new FrameStream(in, null);
		// Copies the first length bytes at once, because the listener's buffer is reused.
		stream.addListener((payload, length) -> frames.add(Arrays.toString(Arrays.copyOf(payload, length))));
		return stream;
	}

	private static byte[] written(byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the output side is needed, so the input is null.
		new FrameStream(null, out).writeFrame(payload);
		return out.toByteArray();
	}

	@Test
	public void framesCarryAChecksumAndLongOnesATwoByteLength() throws Exception {
		// A short frame is 0x55, the length, the payload and one checksum byte.
		assertArrayEquals(new byte[] { 0x55, 2, 1, 2, (byte) 0xFB }, written(new byte[] { 1, 2 }));
		byte[] big = new byte[300];
		big[299] = 9;
		byte[] bigFrame = written(big);
		// A 300-byte payload gets length byte 0, followed by the two-byte length 0x012C.
		assertArrayEquals(new byte[] { 0x55, 0, 0x01, 0x2C }, Arrays.copyOf(bigFrame, 4));

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] bad = written(new byte[] { 7 });
		// Changing the payload byte breaks the checksum; the reader drops that frame and still
		// finds both later frames.
		bad[3]++;
		stream.write(bad);
		stream.write(bigFrame);
		stream.write(written(new byte[] { 1, 2 }));
		// Reads of 7 bytes split the 300-byte frame over many reads.
		FrameStream reader = reader(stream.toByteArray(), 7);
		while (reader.readFrames())
			;
		assertEquals(2, frames.size());
		assertEquals(Arrays.toString(big), frames.get(0));
		assertEquals("[1, 2]", frames.get(1));
	}

	/** Counts the frames written to out, each as text. */
	private List<String> sent(ByteArrayOutputStream out) throws Exception {
		frames.clear();
		FrameStream reader = reader(out.toByteArray(), 64);
		while (reader.readFrames())
			;
		return new ArrayList<String>(frames);
	}

	@Test
	public void theHeadIsResentUntilAcknowledgedAndRepeatedDataTakenOnce() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FrameStream stream = new FrameStream(null, out);
		PacketSender sender = new PacketSender(stream);
		List<String> data = new ArrayList<String>();
		sender.sendRequest(0, (bytes, length) -> data.add(Arrays.toString(Arrays.copyOf(bytes, length))));
		// Type 66 sits in byte 1; bytes 2 and 3 come back in each acknowledgement, and 42 is the
		// payload.
		byte[] dataFrame = { 0, 66, 0, 5, 0x03, (byte) 0xE8, 42 };
		sender.onFrame(dataFrame, dataFrame.length);
		// Long enough for the open request to go out at least three times.
		Thread.sleep(1200);
		List<String> written = sent(out);
		// Data that arrives before the open is acknowledged gets status 2 and is not delivered, as
		// the later data list shows.
		assertTrue(written.remove("[0, 2, 0, 5, 2, 66]"));
		assertTrue(written.size() >= 3);
		assertTrue(written.stream().allMatch("[0, 63, 0, 0, 3, -24, 1]"::equals));

		// A type 65 frame acknowledging type 63 stops the resending.
		sender.onFrame(new byte[] { 0, 65, 0, 0, 0, 63 }, 6);
		Thread.sleep(100);
		out.reset();
		Thread.sleep(700);
		assertEquals(0, sent(out).size());

		sender.onFrame(dataFrame, dataFrame.length);
		sender.onFrame(dataFrame, dataFrame.length);
		// The repeated frame is acknowledged twice with status 0 but delivered once.
		assertEquals(Arrays.asList("[42]"), data);
		// Other values in bytes 4 and 5 draw an acknowledgement with status 1.
		byte[] stranger = { 0, 66, 0, 6, 0x7F, 0x7F, 1 };
		sender.onFrame(stranger, stranger.length);
		assertEquals(Arrays.asList("[0, 2, 0, 5, 0, 66]", "[0, 2, 0, 5, 0, 66]", "[0, 2, 0, 6, 1, 66]"), sent(out));
		sender.clear();
	}

	@Test
	public void anAbortedRequestIsStillResentAndThenReset() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PacketSender sender = new PacketSender(new FrameStream(null, out));
		sender.sendRequest(0, (bytes, length) -> { });
		// Aborting before the open is acknowledged does not stop its resending.
		sender.abortRequest(0);
		Thread.sleep(1200);
		assertTrue(sent(out).stream().filter("[0, 63, 0, 0, 3, -24, 1]"::equals).count() >= 2);

		sender.onFrame(new byte[] { 0, 65, 0, 0, 0, 63 }, 6);
		Thread.sleep(300);
		// Once the open is acknowledged, the session is closed with a type 64 frame.
		assertTrue(sent(out).contains("[0, 64, 0, 1, 3, -24]"));
		sender.clear();
	}
}
