/*
 * Splits a byte stream into checksummed frames and builds such frames for sending. readFrames
 * reads up to 16384 bytes per call and runs them through a state machine whose state and partial
 * payload persist between calls, so one frame may span several reads. Each frame whose checksum
 * matches goes to every registered listener. writeFrame encodes a body in the same layout and
 * writes it to the output stream.
 */
package com.lantaza.iBridgeLibSDK;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class FrameStream
{
  /**
   * Current parser step; kept across readFrames calls so a split frame resumes where it stopped.
   */
  private ParseState state;
  private byte[] readBuffer;
  private byte[] payload;
  private int payloadLength;
  private int payloadPos;
  private ArrayList<FrameListener> listeners;
  private InputStream input;
  private OutputStream output;

  public FrameStream(InputStream input, OutputStream output)
  {
    this.state = ParseState.START;
    this.readBuffer = new byte[16384];
    this.listeners = new ArrayList<FrameListener>();
    // Sized to the largest accepted length (65530) and reused for every frame, so listeners
    // receive this same array, which the next frame overwrites.
    this.payload = new byte[65530];
    this.input = input;
    this.output = output;
  }

  public final void addListener(FrameListener listener)
  {
    this.listeners.add(listener);
  }

  private static byte checksum(byte[] data, int length)
  {
    // Sums the two length bytes before the payload; e.g. length 300 (0x012C) adds 0x2C and 0x01.
    int i = Math.min(length, data.length);
    byte sum = (byte)i;
    byte high = (byte)(i >> 8);
    sum += high;
    for (int j = 0; j < i; j++) {
      sum += data[j];
    }
    // Two's complement, so length bytes, payload and checksum together sum to zero modulo 256.
    return (byte)(~sum + 1);
  }

  // Frame layout: 0x55, length (one byte, or 0 followed by a two-byte length), payload, checksum.
  public final boolean readFrames()
    throws IOException
  {
    int count;
    int i;
    try
    {
      // A return of -1 at end of stream skips the loop and makes the method return false.
      count = this.input.read(this.readBuffer, 0, 16384);
      i = 0;
    } catch (IOException e) {
      throw new IOException(e.toString());
    }
    while (i < count) {
      byte value = this.readBuffer[i];
      switch (this.state) {
      case START:
        if (value == 85) {
          this.state = ParseState.LENGTH;
        }
        break;
      case LENGTH:
        // Zero selects the two-byte big-endian length; 1..252 is the inline length and 253..255
        // drops back to waiting for 0x55.
        if (value == 0) {
          this.state = ParseState.UPPER_LENGTH;
        } else if ((value & 0xFF) <= 252) {
          this.state = ParseState.BODY;
          this.payloadLength = (value & 0xFF);
          this.payloadPos = 0;
        } else {
          this.state = ParseState.START;
        }
        break;
      case UPPER_LENGTH:
        this.payloadLength = ((value & 0xFF) << 8);
        this.state = ParseState.LOWER_LENGTH;
        break;
      case LOWER_LENGTH:
        this.payloadLength += (value & 0xFF);
        // E.g. bytes 0x01 0x2C give 300; larger lengths are rejected and the parser
        // resynchronises.
        if (this.payloadLength <= 65530) {
          this.state = ParseState.BODY;
          this.payloadPos = 0;
        } else {
          this.state = ParseState.START;
        }
        break;
      case BODY:
      {
        // Copies what this read still holds of the payload; the rest arrives in later calls.
        int toCopy = Math.min(this.payloadLength - this.payloadPos, count - i);
        System.arraycopy(this.readBuffer, i, this.payload, this.payloadPos, toCopy);
        i += toCopy;
        this.payloadPos += toCopy;
        if (this.payloadPos == this.payloadLength) {
          this.state = ParseState.CHECKSUM;
        }
        // Skips the i++ below because i already advanced by toCopy; with a zero-length payload
        // nothing is consumed and the same byte is then read as the checksum.
        continue;
      }
      case CHECKSUM:
        // A mismatch drops the frame without notice; either way parsing restarts at START.
        if (checksum(this.payload, this.payloadLength) == value)
        {
          for (FrameListener listener : this.listeners) {
            listener.onFrame(this.payload, this.payloadLength);
          }
        }
        this.state = ParseState.START;
      }

      i++;
    }

    return (count >= 0);
  }

  public final void writeFrame(byte[] body)
  {
    byte check = checksum(body, body.length);
    byte[] frame;
    // Over 252 bytes needs the extended header, e.g. 300 bytes give 0x55 0x00 0x01 0x2C.
    if (body.length > 252) {
      frame = new byte[4 + body.length + 1];
      frame[0] = 85;
      frame[1] = 0;
      frame[2] = (byte)(body.length >> 8);
      frame[3] = (byte)body.length;
      System.arraycopy(body, 0, frame, 4, body.length);
      frame[(4 + body.length)] = check;
    }
    else {
      frame = new byte[2 + body.length + 1];
      frame[0] = 85;
      frame[1] = (byte)body.length;
      System.arraycopy(body, 0, frame, 2, body.length);
      frame[(2 + body.length)] = check;
    }
    // With no output stream the frame is built but not written; an IOException from write is
    // caught here and not passed on.
    if (this.output != null)
      try {
        this.output.write(frame);
      }
      catch (IOException e)
      {
      }
  }

  public static enum ParseState
  {
    START, LENGTH, UPPER_LENGTH, LOWER_LENGTH, BODY, CHECKSUM;
  }
}
