/*
 * Single callback through which uSqueezAPI sends numeric action codes to the UI.
 */
package com.quaritec.usqueez;

public interface uSqueezAPI_Listener {

	void takeAction(int i);
}
