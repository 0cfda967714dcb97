/*
 * Owns one Bluetooth link at a time and reports its life to a Handler. connect stops any old link
 * and starts a thread that opens the socket. Under the lock, that thread builds the stream and
 * protocol and records them as current, then runs the stream itself. Callbacks from the stream and
 * protocol compare themselves with the current fields and are dropped when a newer connect or a
 * stop has replaced them. All fields are guarded by this object's lock.
 */
package com.lantaza.android.uSqueezLibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lantaza.android.uSqueezLibrary.Protocol.uSqueezComProtocol;
import com.lantaza.android.uSqueezLibrary.Protocol.uSqueezComProtocolEvent;
import com.lantaza.iBridgeLibSDK.iBridgeStreamController;
import com.lantaza.iBridgeLibSDK.iBridgeStreamService;

import java.io.IOException;
import java.util.UUID;

/**
 * Keeps the Bluetooth link to the massager: an RFCOMM socket, the iBridge stream on it and the
 * massager protocol on that stream. States: 0 none, 2 connecting, 3 connected, 4 massager ready.
 * Everything is reported to the handler it is given: MESSAGE_STATE_CHANGE (arg1 = state),
 * MESSAGE_DEVICE_NAME, MESSAGE_TOAST when the link fails or is lost, and MESSAGE_STATUS with the
 * massager's status bundle.
 */
public class uSqueezService implements uSqueezComProtocolEvent {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_READY = 4;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_DEVICE_NAME = 2;
    public static final int MESSAGE_TOAST = 3;
    public static final int MESSAGE_STATUS = 4;

    /** The standard serial port profile. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler mHandler;
    private int mState = STATE_NONE;
    /**
     * The last device and security choice are kept after stop, so start can reconnect.
     */
    private BluetoothDevice mDevice;
    private boolean mSecure;
    /**
     * The live link: all three are set together in link and cleared together in release, and are
     * null when no link exists.
     */
    private BluetoothSocket mSocket;
    private iBridgeStreamService mStream;
    private uSqueezComProtocol mProtocol;

    public uSqueezService(Context context, Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        // Posted on every call, even when the state is unchanged; arg2 is unused (-1).
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /** Connects again to the last device, if there is one. */
    public synchronized void start() {
        if (mDevice != null)
            connect(mDevice, mSecure);
    }

    public synchronized void connect(final BluetoothDevice device, final boolean secure) {
        // Tears down the old link first, so the handler sees STATE_NONE and then STATE_CONNECTING.
        stop();
        mDevice = device;
        mSecure = secure;
        setState(STATE_CONNECTING);
        // Uses a new thread for each connect, because socket.connect blocks and the stream later
        // reads on this thread until the link ends.
        new Thread("uSqueezService") {
            @Override
            public void run() {
                link(device, secure);
            }
        }.start();
    }

    /** Runs on the connecting thread, which then reads the stream until the link ends. */
    private void link(BluetoothDevice device, boolean secure) {
        BluetoothSocket socket;
        try {
            socket = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                    : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks outside the lock, so stop and connect stay callable meanwhile.
            socket.connect();
        } catch (IOException e) {
            fail("Unable to connect device");
            return;
        }
        final iBridgeStreamService stream;
        synchronized (this) {
            // While connect blocked, stop or a connect to another device may have run. This socket
            // then belongs to no one and is closed without a report.
            if (mState != STATE_CONNECTING || mDevice != device) {
                close(socket);
                return;
            }
            try {
                stream = new iBridgeStreamService(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                close(socket);
                fail("Unable to connect device");
                return;
            }
            final uSqueezComProtocol protocol = new uSqueezComProtocol(stream, this);
            mSocket = socket;
            mStream = stream;
            mProtocol = protocol;
            // The controller adds itself as a listener in its constructor, so no reference to it
            // is kept here.
            new iBridgeStreamController(stream) {
                @Override
                public void eventProtocolInitialized(iBridgeStreamService service, boolean success) {
                    // The massager protocol starts only once the stream reports a successful
                    // initialisation.
                    if (success)
                        protocol.connect();
                }

                @Override
                public void eventConnectionLost(iBridgeStreamService service) {
                    // A stream that stop or a newer link has already released gives no toast.
                    if (lost(service))
                        fail("Device connection was lost");
                }
            };
            // Both messages go out before the stream runs, so the handler hears of the link before
            // any massager event.
            setState(STATE_CONNECTED);
            Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
            Bundle b = new Bundle();
            b.putString("device_name", device.getName());
            msg.setData(b);
            msg.sendToTarget();
        }
        // Runs outside the lock and returns only when the stream stops, which ends this thread.
        stream.run();
    }

    /** True when the stream that ended is the current one, which is then dropped. */
    private synchronized boolean lost(iBridgeStreamService stream) {
        if (stream != mStream)
            return false;
        // release leaves the state alone; fail, called next, sets STATE_NONE.
        release();
        return true;
    }

    private void fail(String text) {
        Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
        Bundle b = new Bundle();
        b.putString("toast", text);
        msg.setData(b);
        msg.sendToTarget();
        setState(STATE_NONE);
    }

    /**
     * Always reports STATE_NONE, even when no link existed.
     */
    public synchronized void stop() {
        release();
        setState(STATE_NONE);
    }

    /**
     * Shuts down from the top layer down (protocol, stream, socket) and nulls the fields, so a
     * second call does nothing.
     */
    private synchronized void release() {
        if (mProtocol != null)
            mProtocol.disconnect();
        if (mStream != null)
            mStream.cancel();
        if (mSocket != null)
            close(mSocket);
        mProtocol = null;
        mStream = null;
        mSocket = null;
    }

    private static void close(BluetoothSocket socket) {
        try {
            // Errors are ignored because the socket is discarded either way.
            socket.close();
        } catch (IOException e) {
        }
    }

    /** Hands the settings to the massager; ignored until it is ready. */
    public synchronized void setBundle(Bundle bundle) {
        // Forwarded whenever a link exists, which is from STATE_CONNECTED on; without a link the
        // bundle is dropped.
        if (mProtocol != null)
            mProtocol.setInfoBundle(bundle);
    }

    private synchronized void sendStatus(uSqueezComProtocol protocol) {
        if (protocol != mProtocol)
            return;
        Message msg = mHandler.obtainMessage(MESSAGE_STATUS);
        // The handler gets a copy, so later changes the protocol makes do not reach a message
        // already posted.
        msg.setData(new Bundle(protocol.getStatusInfoBundle()));
        msg.sendToTarget();
    }

    @Override
    public void uSqueezComProtocolInitFinished(uSqueezComProtocol protocol, boolean success) {
        synchronized (this) {
            // A result from a protocol that has already been replaced is ignored.
            if (protocol != mProtocol)
                return;
            if (success) {
                // Ready is posted before the first status, so the handler sees state 4 and then
                // MESSAGE_STATUS.
                setState(STATE_READY);
                sendStatus(protocol);
                return;
            }
            release();
        }
        // Reached only on failure; fail posts the toast and then STATE_NONE.
        fail("Unable to connect device");
    }

    @Override
    public void uSqueezComProtocolStatusChanged(uSqueezComProtocol protocol) {
        sendStatus(protocol);
    }
}
