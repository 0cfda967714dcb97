/*
 * Defines the register addresses, sizes, byte offsets and bit masks of two records, a 3-byte
 * status read and a 4-byte set write. It also holds the enums that decode program and vibration
 * bytes, and the Bundle key strings used to pass status and settings.
 */
package com.lantaza.android.uSqueezLibrary.Protocol;

public interface uSqueezComProtocolConstants {

    // RFA
    public static final byte RFA_UPHORIA_STATUS = (byte) 0x02;
    /**
     * Bit masks within status byte 0, tested one by one in eventDRDY.
     */
    public static final byte RFA_UPHORIA_STATUS_FLAG_ONOFF = (byte) 0x01;
    public static final byte RFA_UPHORIA_STATUS_FLAG_POSREADY = (byte) 0x02;
    public static final byte RFA_UPHORIA_STATUS_FLAG_ENDHOME = (byte) 0x04;
    public static final byte RFA_UPHORIA_STATUS_FLAG_AUTOVIBRATE = (byte) 0x08;
    /**
     * eventDRDY only decodes a status payload of exactly this length.
     */
    public static final int RFA_UPHORIA_STATUS_SIZE = 3;
    public static final int RFA_UPHORIA_STATUS_OFFSET_FLAG = 0;
    public static final int RFA_UPHORIA_STATUS_OFFSET_AUTOPROG = 1;
    public static final int RFA_UPHORIA_STATUS_OFFSET_VIBRATE = 2;

    public static final byte RFA_UPHORIA_SET = (byte) 0x82;
    /**
     * Set flag bits differ from the status ones: auto vibration is 0x02 here but 0x08 in status
     * byte 0.
     */
    public static final byte RFA_UPHORIA_SET_FLAG_ONOFF = (byte) 0x01;
    public static final byte RFA_UPHORIA_SET_FLAG_AUTOVIBRATE = (byte) 0x02;
    public static final int RFA_UPHORIA_SET_SIZE = 4;
    public static final int RFA_UPHORIA_SET_OFFSET_TIMER = 0;
    public static final int RFA_UPHORIA_SET_OFFSET_FLAG = 1;
    public static final int RFA_UPHORIA_SET_OFFSET_AUTOPROG = 2;
    public static final int RFA_UPHORIA_SET_OFFSET_VIBRATE = 3;

    // Vibration
    public static final int USQUEEZ_VIBRATION_SET_OFF = 0;
    public static final int USQUEEZ_VIBRATION_SET_LOW = 1;
    public static final int USQUEEZ_VIBRATION_SET_HI = 2;
    public static final int USQUEEZ_VIBRATION_SET_WAVE = 3;
    public static final int USQUEEZ_VIBRATION_SET_AUTO = 4;
    /**
     * Has no AUTO entry, so get(4) returns UNKNOWN, which sits at index 4.
     */
    public static enum USQUEEZ_VIBRATION {
        OFF,
        LOW,
        HI,
        WAVE,
        UNKNOWN;
        /**
         * Maps a value to the entry with that ordinal; negative or too large values give UNKNOWN,
         * which covers bytes from 0x80 upward arriving as negatives.
         */
        public static USQUEEZ_VIBRATION get(int a) {
            return a >= 0 && a < USQUEEZ_VIBRATION.values().length ?
                    USQUEEZ_VIBRATION.values()[a] : USQUEEZ_VIBRATION.UNKNOWN;
        }
    }

    public static enum USQUEEZ_VIBRATIONSET {
        OFF,
        LOW,
        HI,
        WAVE,
        AUTO,
        UNKNOWN;
        /**
         * AUTO is ordinal 4, matching USQUEEZ_VIBRATION_SET_AUTO, and values from 6 upward or
         * below 0 give UNKNOWN.
         */
        public static USQUEEZ_VIBRATIONSET get(int a) {
            return a >= 0 && a < USQUEEZ_VIBRATIONSET.values().length ?
                    USQUEEZ_VIBRATIONSET.values()[a] : USQUEEZ_VIBRATIONSET.UNKNOWN;
        }
    }

    // AUTO PROGRAM
    public static final int USQUEEZ_AUTOPROGRAM_OFF = 0;
    public static final int USQUEEZ_AUTOPROGRAM_RELAX = 1;
    public static final int USQUEEZ_AUTOPROGRAM_DEEP = 2;
    public static final int USQUEEZ_AUTOPROGRAM_ENERGISE = 3;
    public static final int USQUEEZ_AUTOPROGRAM_SLOW_SPEED_CYCLE = 4;
    public static final int USQUEEZ_AUTOPROGRAM_SLOW_SPEED_PULSE_CYCLE = 5;
    public static final int USQUEEZ_AUTOPROGRAM_FAST_SPEED_CYCLE = 6;
    public static final int USQUEEZ_AUTOPROGRAM_FAST_SPEED_PULSE_CYCLE = 7;
    public static enum USQUEEZ_AUTOPROGRAM {
        OFF,
        RELAX,
        DEEP,
        ENERGISE,
        SLOW_SPEED_CYCLE,
        SLOW_SPEED_PULSE_CYCLE,
        FAST_SPEED_CYCLE,
        FAST_SPEED_PULSE_CYCLE,
        UNKNOWN;
        public static USQUEEZ_AUTOPROGRAM get(int a) {
            return a >= 0 && a < USQUEEZ_AUTOPROGRAM.values().length ?
                    USQUEEZ_AUTOPROGRAM.values()[a] : USQUEEZ_AUTOPROGRAM.UNKNOWN;
        }
    }

    // Useful Strings
    public static final String kuSqueezStatusPower = "Power";
    public static final String kuSqueezStatusPositionReady = "PositionReady";
    public static final String kuSqueezStatusEndHome = "EndHome";
    public static final String kuSqueezStatusAutoVibration = "AutoVibration";
    public static final String kuSqueezStatusAutoProgMode = "AutoProgMode";
    public static final String kuSqueezStatusVibration = "Vibration";
    public static final String kuSqueezSetPower = "Power";
    public static final String kuSqueezSetAutoVibration = "AutoVibration";
    public static final String kuSqueezSetAutoProgMode = "AutoProgMode";
    public static final String kuSqueezSetVibration = "Vibration";
    /**
     * Only used when setting values, and read with a default of 15 when absent.
     */
    public static final String kuSqueezSetDuration = "Duration";

    /**
     * Matches the 1 to 15 clamp in setInfoBundle, which uses literals rather than these constants.
     */
    public static final int MASSAGER_MIN_DURATION = 1;
    public static final int MASSAGER_MAX_DURATION = 15;
}
