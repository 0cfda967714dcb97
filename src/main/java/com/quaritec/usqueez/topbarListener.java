/*
 * Callbacks that let fragments toggle the top bar buttons and the status bar.
 */
package com.quaritec.usqueez;

public interface topbarListener {

	void backbutton_onOff(int onOFF);

	void stopbutton_onOff(int onOFF);

	void statusBar_on(String status);

	void statusBar_off();

	void statusBar_auto();

}
