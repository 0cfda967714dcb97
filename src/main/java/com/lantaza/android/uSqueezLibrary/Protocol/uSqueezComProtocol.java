/*
 * Drives a device over an iBridge stream service: connect starts an initialization state machine,
 * eventDRDY decodes status replies, and setInfoBundle writes settings. connect moves from IDLE to
 * START, and _init sends a status read, moves to STATUS_REQ_RESP and arms a timeout on a
 * single-thread scheduler. A matching status reply goes through eventDRDY into _initParse, which
 * marks COMPLETED and reports success through uSqueezComProtocolEvent. If no reply arrives,
 * TimerRunnable rewinds the state and resends, then reports failure once its retries run out. The
 * init state is read and written both from the data callback and from the scheduler thread.
 */
package com.lantaza.android.uSqueezLibrary.Protocol;

import android.os.Bundle;
import android.util.Log;

import com.lantaza.iBridgeLibSDK.iBridgeStreamController;
import com.lantaza.iBridgeLibSDK.iBridgeStreamService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class uSqueezComProtocol extends iBridgeStreamController
                                  implements uSqueezComProtocolConstants
{
    /**
     * Each armed timeout waits this long before TimerRunnable resends or gives up.
     */
    private static final int INIT_TIMEOUT = 3000; // 3sec
    /**
     * Counts timeouts, not resends: the first two timeouts resend the status request and the third
     * ends initialization as TIMEOUT, so at most three requests go out.
     */
    private static final int INIT_MAX_RETRY_COUNT = 3; // retry 3 times

    private static final String TAG = "uSqueezComProtocol";

    /**
     * START, STATUS_REQ and STATUS_REQ_RESP count as in progress for isInitializing, while
     * COMPLETED, TIMEOUT and ERROR are final states that _init reports to the listener.
     */
    public static enum STATE_USQUEEZ_INIT {
        IDLE,
        START,
        STATUS_REQ,
        STATUS_REQ_RESP,
        COMPLETED,
        TIMEOUT,
        ERROR
    }

    private uSqueezComProtocolEvent mEvent;
    private ScheduledExecutorService mExecutorService;
    private TimerRunnable mTimerRunnable;
    private ScheduledFuture<?> mTimerRunnableHandler;
    private Bundle mStatusInfoBundle;
    /**
     * mInitPrevState holds the state that TimerRunnable swaps back in on a timeout, so a retry
     * reruns the status request.
     */
    private STATE_USQUEEZ_INIT mInitState, mInitPrevState;

    public uSqueezComProtocol(iBridgeStreamService streamService,
                       uSqueezComProtocolEvent event) {
        // send streamservice instance to to the base constructor
        super(streamService);

        mEvent = event;

        // Timeouts, and the retries and failure callbacks they trigger, run on this single
        // scheduler thread rather than on the thread that delivers data.
        mExecutorService = Executors.newScheduledThreadPool(1);
        mTimerRunnable = null;
        mTimerRunnableHandler = null;
        mStatusInfoBundle = null;
        mInitState = STATE_USQUEEZ_INIT.IDLE;
    }

    // getters //
    public boolean isInitialized() {
        return mInitState == STATE_USQUEEZ_INIT.COMPLETED;
    }
    public boolean isInitializing() {
        return !(mInitState == STATE_USQUEEZ_INIT.IDLE) &&
                !(mInitState == STATE_USQUEEZ_INIT.COMPLETED) &&
                !(mInitState == STATE_USQUEEZ_INIT.TIMEOUT) &&
                !(mInitState == STATE_USQUEEZ_INIT.ERROR);
    }

    public Bundle getStatusInfoBundle() {
        // Returns null until initialization completes, even though eventDRDY may already have
        // stored a bundle.
        return isInitialized() ? mStatusInfoBundle: null;
    }

    // setters //
    synchronized public boolean setInfoBundle( Bundle infoBundle ) {
        // Merges the requested fields over the last reported status and writes one set record, and
        // returns false without writing before initialization completes. It is synchronized with
        // the store in eventDRDY, so the status bundle cannot be replaced between its reads.
        if ( isInitialized() ) {
            // Reads the status bundle with Set keys, which works because each Set key string
            // equals the matching Status key.
            boolean power = mStatusInfoBundle.getBoolean(kuSqueezSetPower);
            boolean autovib = mStatusInfoBundle.getBoolean(kuSqueezSetAutoVibration);
            USQUEEZ_AUTOPROGRAM autoprog = USQUEEZ_AUTOPROGRAM.get(
                    mStatusInfoBundle.getByte(kuSqueezSetAutoProgMode));

            // update all the fields
            if ( infoBundle.containsKey(kuSqueezSetAutoProgMode) ) {
                // A changed program also decides auto vibration: RELAX, DEEP and ENERGISE turn it
                // on, OFF and the four cycle programs turn it off, and UNKNOWN falls back to OFF.
                USQUEEZ_AUTOPROGRAM newautoprog = USQUEEZ_AUTOPROGRAM.get(
                                                    infoBundle.getByte(kuSqueezSetAutoProgMode));
                if ( newautoprog != autoprog ) {
                    autoprog = newautoprog;

                    // update Auto Vibrate
                    switch (autoprog) {
                        case OFF:
                        case SLOW_SPEED_CYCLE:
                        case SLOW_SPEED_PULSE_CYCLE:
                        case FAST_SPEED_CYCLE:
                        case FAST_SPEED_PULSE_CYCLE:
                            autovib = false;
                            break;
                        case RELAX:
                        case DEEP:
                        case ENERGISE:
                            autovib = true;
                            break;
                        case UNKNOWN:
                            autoprog = USQUEEZ_AUTOPROGRAM.OFF;
                            autovib = false;
                            break;
                    }
                }
            }
            USQUEEZ_VIBRATIONSET vibset;
            // The three auto programs always send AUTO vibration; any other program sends the
            // requested vibration byte or, if that key is absent, the current status byte.
            switch (autoprog) {
                case RELAX:
                case DEEP:
                case ENERGISE:
                    vibset = USQUEEZ_VIBRATIONSET.AUTO;
                    break;
                default:
                    vibset = USQUEEZ_VIBRATIONSET.get(
                            infoBundle.getByte(kuSqueezSetVibration,
                                    mStatusInfoBundle.getByte(kuSqueezSetVibration)));
                    break;
            }
            // Explicit Power and AutoVibration keys are applied last, so an AutoVibration value in
            // infoBundle overrides the one derived from the program.
            power = infoBundle.getBoolean(kuSqueezSetPower, power);
            autovib = infoBundle.getBoolean(kuSqueezSetAutoVibration, autovib);
            // A missing duration means 15, and the clamp below maps 0 to 1 and 20 to 15.
            int duration = infoBundle.getInt(kuSqueezSetDuration, 15);

            // check boundaries:
            duration = Math.min(Math.max(1,duration),15);

            _set( power,autovib,autoprog,vibset,duration);

            return true;
        }

        return false;
    }

    // service methods //
    public boolean connect() {
        // Only starts from IDLE, so after COMPLETED or TIMEOUT it returns false until disconnect
        // resets the state. Dropping the old TimerRunnable gives the new attempt a fresh retry
        // counter.
        if ( mInitState == STATE_USQUEEZ_INIT.IDLE ) {
            mInitPrevState = mInitState;
            mInitState = STATE_USQUEEZ_INIT.START;
            mTimerRunnable = null;
            mTimerRunnableHandler = null;
            mStatusInfoBundle = null;
            this._init();
            return true;
        }

        return false;
    }

    public void disconnect() {
        // Cancelling the pending timeout keeps it from rewinding the state and re-entering _init
        // after the reset.
        if ( mInitState != STATE_USQUEEZ_INIT.IDLE ) {
            mInitState = STATE_USQUEEZ_INIT.IDLE;
            mInitPrevState = STATE_USQUEEZ_INIT.IDLE;

            if ( mTimerRunnableHandler != null ) {
                mTimerRunnableHandler.cancel(true);
                mTimerRunnable = null;
            }
        }
    }

    /**
     * Acts only while waiting in STATUS_REQ_RESP and only for the status address. The timer is
     * cancelled before _init so a late timeout cannot rewind the now completed state.
     */
    private void _initParse (byte aAddr, byte[] aData) {
        boolean switchToNextState;

        switchToNextState = false;
        switch (mInitState) {
            case STATUS_REQ_RESP:
            {
                if (aAddr == RFA_UPHORIA_STATUS)
                {
                    mInitState = STATE_USQUEEZ_INIT.COMPLETED;
                    switchToNextState = true;
                }
            }
            break;

            default:
                break;
        }

        if ( switchToNextState == true ) {
            if ( mTimerRunnableHandler != null ) {
                mTimerRunnableHandler.cancel(true);
                mTimerRunnable = null;
            }

            this._init();
        }
    }

    /**
     * START and STATUS_REQ have no break, so the single call from connect logs, sends the request,
     * moves to STATUS_REQ_RESP and arms the timer in one pass.
     */
    private void _init() {

        STATE_USQUEEZ_INIT mInitNextState;

        mInitNextState = STATE_USQUEEZ_INIT.IDLE;

        switch (mInitState) {

            case START:
            {
                Log.d(TAG, "initialization started.");

                mInitState = STATE_USQUEEZ_INIT.STATUS_REQ; // force to fall to the next state
            }
            case STATUS_REQ:
            {
                //Request a Status
                this._requestStatus();
                mInitNextState = STATE_USQUEEZ_INIT.STATUS_REQ_RESP;
            }
            case STATUS_REQ_RESP:
            {
                // Entered as STATUS_REQ, this sets the previous state to STATUS_REQ and the
                // current one to STATUS_REQ_RESP, the pair TimerRunnable swaps back.
                mInitPrevState = mInitState;
                mInitState = mInitNextState;

                // set timer
                if ( mTimerRunnable == null )
                    mTimerRunnable = new TimerRunnable();
                // Reuses the existing runnable when there is one, so its retry counter carries
                // over across timeouts.
                mTimerRunnableHandler = mExecutorService.schedule(
                        mTimerRunnable,INIT_TIMEOUT,
                        TimeUnit.MILLISECONDS);
            }
            break;

            case COMPLETED:
            {
                Log.d(TAG, "initialization completed.");

                if ( mEvent != null )
                    mEvent.uSqueezComProtocolInitFinished(this, true);
            }
            break;

            case TIMEOUT:
            case ERROR:
            {
                Log.d(TAG, "initialization not completed!");
                if ( mEvent != null )
                    mEvent.uSqueezComProtocolInitFinished(this, false);
            }
            break;

            default:
                break;
        }


    }

    private void _requestStatus() {
        Log.d(TAG, "Request Status");
        // The reply comes back asynchronously through eventDRDY with the status address.
        mStreamService.readRFA(RFA_UPHORIA_STATUS, RFA_UPHORIA_STATUS_SIZE);
    }

    /**
     * Builds the 4-byte set record; power on, auto vibration on, RELAX, AUTO and timer 10 give
     * bytes 10, 0x03, 1, 4.
     */
    private void _set(   boolean power,
                        boolean autovibrate,
                        USQUEEZ_AUTOPROGRAM autoprog,
                        USQUEEZ_VIBRATIONSET vibrationset,
                        int timer) {
        Log.d(TAG, "Set");

        byte[] data = new byte[RFA_UPHORIA_SET_SIZE];

        data[RFA_UPHORIA_SET_OFFSET_TIMER] = (byte) timer;
        data[RFA_UPHORIA_SET_OFFSET_FLAG] =
                (byte) (((power) ? RFA_UPHORIA_SET_FLAG_ONOFF : 0) |
                        ((autovibrate) ? RFA_UPHORIA_SET_FLAG_AUTOVIBRATE : 0));
        // Enum ordinals are the values sent to the device, so each enum's order must stay aligned
        // with its int constants.
        data[RFA_UPHORIA_SET_OFFSET_AUTOPROG] = (byte) autoprog.ordinal();
        data[RFA_UPHORIA_SET_OFFSET_VIBRATE]= (byte) vibrationset.ordinal();

        mStreamService.writeRFA(iBridgeStreamService.RFA_TRANSFER_MODE.NORMAL,
                RFA_UPHORIA_SET,
                data);
    }

    // ---- Overrides ----- //
    @Override
    public void eventDRDY(iBridgeStreamService ibStreamService, int addr, byte[] data) {
        // Only the status address is handled; data for any other address is ignored.
        switch (addr) {
            case RFA_UPHORIA_STATUS:
            {
                // A payload of another length is not decoded and leaves the stored bundle as it
                // was.
                if ( data.length == RFA_UPHORIA_STATUS_SIZE ) {
                    Bundle b = new Bundle();
                    // Each flag is a bit of byte 0, so a flag byte of 0x09 gives power and auto
                    // vibration true and position ready and end home false.
                    b.putBoolean(kuSqueezStatusPower,
                            (data[RFA_UPHORIA_STATUS_OFFSET_FLAG] & RFA_UPHORIA_STATUS_FLAG_ONOFF)
                                    == RFA_UPHORIA_STATUS_FLAG_ONOFF);
                    b.putBoolean(kuSqueezStatusPositionReady,
                            (data[RFA_UPHORIA_STATUS_OFFSET_FLAG] & RFA_UPHORIA_STATUS_FLAG_POSREADY)
                                    == RFA_UPHORIA_STATUS_FLAG_POSREADY);
                    b.putBoolean(kuSqueezStatusEndHome,
                            (data[RFA_UPHORIA_STATUS_OFFSET_FLAG] & RFA_UPHORIA_STATUS_FLAG_ENDHOME)
                                    == RFA_UPHORIA_STATUS_FLAG_ENDHOME);
                    b.putBoolean(kuSqueezStatusAutoVibration,
                            (data[RFA_UPHORIA_STATUS_OFFSET_FLAG] & RFA_UPHORIA_STATUS_FLAG_AUTOVIBRATE)
                                    == RFA_UPHORIA_STATUS_FLAG_AUTOVIBRATE);
                    b.putByte(kuSqueezStatusAutoProgMode,data[RFA_UPHORIA_STATUS_OFFSET_AUTOPROG]);
                    b.putByte(kuSqueezStatusVibration,data[RFA_UPHORIA_STATUS_OFFSET_VIBRATE]);
                    // Before initialization there is no comparison, so the first reply is always
                    // stored, but the status-changed event is only raised once initialized.
                    boolean signal_event = true;
                    if ( isInitialized() && mStatusInfoBundle != null ) {
                        signal_event = !mStatusInfoBundle.equals(b);
                    }
                    if ( signal_event == true ) {
                        // Locks the same monitor as setInfoBundle, so the swap waits until any set
                        // in progress has finished reading.
                        synchronized ( this ) {
                            mStatusInfoBundle = b;
                        }
                        if ( isInitialized() && mEvent != null )
                            mEvent.uSqueezComProtocolStatusChanged(this);
                    }
                }

                // The bundle is stored before _initParse runs, so it is already in place when
                // _init fires the init-finished callback.
                if ( isInitializing() )
                    this._initParse((byte) addr, data);
            }
            break;
        }
    }

    // private classes //
    private class TimerRunnable implements Runnable {

        /**
         * The zero test in run keeps this counter from dropping below zero once it is spent.
         */
        public int mmInitRetry = INIT_MAX_RETRY_COUNT;

        @Override
        public void run() {
            STATE_USQUEEZ_INIT tmp;

            // Swapping restores STATUS_REQ as the current state, so _init resends the request and
            // arms the timer again.
            tmp = mInitState;
            mInitState = mInitPrevState;
            mInitPrevState = tmp;

            // Starting at 3, the first timeout leaves 2 and the second leaves 1, and both retry;
            // the third reaches 0 and ends as TIMEOUT.
            if (mmInitRetry == 0 || --mmInitRetry == 0) {
                mInitState = STATE_USQUEEZ_INIT.TIMEOUT;
            }

            // Runs on the scheduler thread, so a failed initialization is reported to the listener
            // from there.
            uSqueezComProtocol.this._init();
        }

    }
}
