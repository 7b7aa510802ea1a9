/*
 * Declares one public method, sendTidCurrentThread, with no arguments or result.
 */
package com.bitbucket.solratix.iptvsd.interfaces;

public interface iTid {

	public void sendTidCurrentThread();
}
