/*
 * Declares one callback, onConnectionFalse, with no arguments or result.
 */
package com.bitbucket.solratix.iptvsd.interfaces;

public interface iConnection {

	void onConnectionFalse();

}
