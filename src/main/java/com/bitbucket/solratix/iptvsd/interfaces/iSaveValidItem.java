/*
 * Declares one method that takes a ChannelItem and returns a boolean.
 */
package com.bitbucket.solratix.iptvsd.interfaces;

import com.bitbucket.solratix.iptvsd.data.ChannelItem;

public interface iSaveValidItem {

	boolean isSaveJS(ChannelItem item);
	
}
