package com.quaritec.usqueez;

/**
 * Callback function when fragments have changed
 */
public interface OnFragmentChangeListener {
	/**
	 * The active fragment arrives as a String, not a fragment object.
	 */
	public void onFragmentChanged(String activeFragment);
}
