package com.quaritec.usqueez;

/**
 * Return true to close the main screen and end the process; return false to keep it open.
 */
public interface onBackPressedListener {
	
	/**
	* Back pressed event
	*/
    boolean BackPressed();

}
