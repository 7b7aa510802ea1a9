/*
 * Declares one callback that receives a progress value as a String.
 */
package com.bitbucket.solratix.iptvsd.interfaces;

public interface iStateProgressDialog {

	void onStateProgressBarUpdate(String progress);
	
}
