/*
 * Declares one callback, onTaskCompleted, with no arguments or result.
 */
package com.bitbucket.solratix.iptvsd.interfaces;

public interface iOnTaskCompleted {

	void onTaskCompleted();
	
}
