/*
 * Holds two fixed lists of live-room signal names, a full list and a control subset of twelve
 * names. Both are reached through the single INSTANCE, and the private constructor prevents any
 * other instance.
 */
package com.synotor.bluemango.ui.liveroom;

public final class CallSignals {
    public static final CallSignals INSTANCE = new CallSignals();
    private static final String[] ALL_SIGNALS = {"VIDEO_CALL_REQUEST", "VIDEO_CALL_RESPONSE", "VIDEO_CALL_DIAL_DENY",
            "VIDEO_CALL_DIAL_CANCEL", "VIDEO_CALL_ACCEPT_FAILURE", "VIDEO_CALL_DIAL_BUSY", "VIDEO_CALL_HANG_UP",
            "VIDEO_CALL_DIAL_CANCEL", "HAND_SHAKE", "HAND_SHAKE_RESP", "DIAL_CALL", "DIAL_OK", "DIAL_DENY",
            "DIAL_CANCEL", "DIAL_BUSY", "DIAL_FAILURE", "HANG_UP", "DEVICE_SYNC", "DIAL_VERIFY", "DIAL_VERIFY_RESP",
            "KICK_OUT", "MUTE_UPDATE", "MUTE_ALL", "HANDS_UP", "CANCEL_HANDS_UP", "STOP_ALL", "END_ALL",
            "SELECT_MEMBER", "DIAL_TIMEOUT", "NOT_SUPPORT", "SYNC_MEMBERS", "WAKE_UP", "DEVICE_ALIVE", "SHOW_TOAST",
            "CLASS_REFRESH", "END_LESSON"};
    /**
     * Every name in this subset also appears in the full list.
     */
    private static final String[] CONTROL_SIGNALS = {"KICK_OUT", "MUTE_ALL", "END_ALL", "SELECT_MEMBER", "STOP_ALL",
            "END_LESSON", "CLASS_REFRESH", "HANDS_UP", "SYNC_MEMBERS", "MUTE_UPDATE", "SHOW_TOAST", "CANCEL_HANDS_UP"};

    private CallSignals() {}

    // Lista completa.

    public String[] getAllSignals() {
        // Returns the stored array rather than a copy, so a change written into it is seen by
        // every later caller.
        return ALL_SIGNALS;
    }

    // Solo señales de control.

    public String[] getControlSignals() {
        // Returns the stored array itself; later callers see any element a caller replaces.
        return CONTROL_SIGNALS;
    }
}
