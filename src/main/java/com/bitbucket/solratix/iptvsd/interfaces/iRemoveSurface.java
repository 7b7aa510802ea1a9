/*
 * Declares one method, removeSurface, with no arguments or result.
 */
package com.bitbucket.solratix.iptvsd.interfaces;

public interface iRemoveSurface {

	void removeSurface();
}
