/*
 * Callbacks from uSqueezComProtocol: a status change after initialization, and the end of
 * initialization with its success flag.
 */
package com.lantaza.android.uSqueezLibrary.Protocol;

public interface uSqueezComProtocolEvent {
    public void uSqueezComProtocolStatusChanged(uSqueezComProtocol ubridgeController);
    public void uSqueezComProtocolInitFinished( uSqueezComProtocol ubridgeController, boolean success);
}
