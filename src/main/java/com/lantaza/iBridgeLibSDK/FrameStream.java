package com.lantaza.iBridgeLibSDK;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class FrameStream
{
  private FrameStream.ParseState state;
  private byte[] readBuffer;
  private byte[] payload;
  private int payloadLength;
  private int payloadPos;
  private ArrayList<FrameListener> listeners;
  private InputStream input;
  private OutputStream output;

  public FrameStream(InputStream paramInputStream, OutputStream paramOutputStream)
  {
    this.state = FrameStream.ParseState.START;
    this.readBuffer = new byte[16384];
    this.listeners = new ArrayList<FrameListener>();
    this.payload = new byte[65530];
    this.input = paramInputStream;
    this.output = paramOutputStream;
  }

  public final void addListener(FrameListener paramFrameListener)
  {
    this.listeners.add(paramFrameListener);
  }

  /**
   * Two's-complement negation of the sum of the length's low byte, high byte and payload, so all
   * of them plus the checksum sum to 0 mod 256. Payload 01 02 gives 2+0+1+2 = 5 and checksum 0xFB.
   */
  private static byte checksum(byte[] paramArrayOfByte, int paramInt)
  {
    int i = Math.min(paramInt, paramArrayOfByte.length);
    byte b1 = (byte)i;
    byte b2 = (byte)(i >> 8);
    b1 += b2;
    for (int j = 0; j < i; j++) {
      b1 += paramArrayOfByte[j];
    }
    return (byte)(~b1 + 1);
  }

  // Frame layout: 0x55, length (one byte, or 0 followed by a two-byte length), payload, checksum.
  public final boolean readFrames()
    throws IOException
  {
    int k;
    int i;
    try
    {
      k = this.input.read(this.readBuffer, 0, 16384);
      i = 0;
    } catch (IOException localIOException) {
      throw new IOException(localIOException.toString());
    }
    while (i < k) {
      byte m = this.readBuffer[i];
      switch (this.state) {
      case START:
        if (m == 85) {
          this.state = FrameStream.ParseState.LENGTH;
        }
        break;
      case LENGTH:
        // A zero length byte selects the two-byte big-endian form; 00 01 2C means 300 bytes.
        if (m == 0) {
          this.state = FrameStream.ParseState.UPPER_LENGTH;
        } else if ((m & 0xFF) <= 252) {
          this.state = FrameStream.ParseState.BODY;
          this.payloadLength = (m & 0xFF);
          this.payloadPos = 0;
        } else {
          this.state = FrameStream.ParseState.START;
        }
        break;
      case UPPER_LENGTH:
        this.payloadLength = ((m & 0xFF) << 8);
        this.state = FrameStream.ParseState.LOWER_LENGTH;
        break;
      case LOWER_LENGTH:
        this.payloadLength += (m & 0xFF);
        if (this.payloadLength <= 65530) {
          this.state = FrameStream.ParseState.BODY;
          this.payloadPos = 0;
        } else {
          this.state = FrameStream.ParseState.START;
        }
        break;
      case BODY:
      {
        // Copies as much of the body as this read holds. The continue skips i++ because i already
        // advanced.
        int j = Math.min(this.payloadLength - this.payloadPos, k - i);
        System.arraycopy(this.readBuffer, i, this.payload, this.payloadPos, j);
        i += j;
        this.payloadPos += j;
        if (this.payloadPos == this.payloadLength) {
          this.state = FrameStream.ParseState.CHECKSUM;
        }
        continue;
      }
      case CHECKSUM:
        // Frames with a bad checksum are dropped silently. Listeners get the shared payload
        // buffer, which the next frame overwrites, so they must copy what they keep.
        if (checksum(this.payload, this.payloadLength) == m)
        {
          for (FrameListener localFrameListener : this.listeners) {
            localFrameListener.onFrame(this.payload, this.payloadLength);
          }
        }
        this.state = FrameStream.ParseState.START;
      }

      i++;
    }

    return (k >= 0);
  }

  public final void writeFrame(byte[] paramArrayOfByte)
  {
    byte b1 = checksum(paramArrayOfByte, paramArrayOfByte.length);
    byte[] arrayOfByte;
    int j;
    // Bodies over 252 bytes use the 0-prefixed two-byte length form.
    if (paramArrayOfByte.length > 252) {
      arrayOfByte = new byte[4 + paramArrayOfByte.length + 1];
      arrayOfByte[0] = 85;
      arrayOfByte[1] = 0;
      arrayOfByte[2] = (byte)(paramArrayOfByte.length >> 8);
      arrayOfByte[3] = (byte)paramArrayOfByte.length;
      System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 4, paramArrayOfByte.length);
      arrayOfByte[(4 + paramArrayOfByte.length)] = b1;
    }
    else {
      arrayOfByte = new byte[2 + paramArrayOfByte.length + 1];
      j = paramArrayOfByte.length;
      arrayOfByte[0] = 85;
      arrayOfByte[1] = (byte)j;
      System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 2, paramArrayOfByte.length);
      arrayOfByte[(2 + paramArrayOfByte.length)] = b1;
    }
    // Write errors and a null output drop the frame without notice.
    if (this.output != null)
      try {
        this.output.write(arrayOfByte);
      }
      catch (IOException localIOException)
      {
      }
  }

  public static enum ParseState
  {
    START, LENGTH, UPPER_LENGTH, LOWER_LENGTH, BODY, CHECKSUM;
  }
}
