/*
 * Declares one method that returns a list of ChannelItem objects.
 */
package com.bitbucket.solratix.iptvsd.interfaces;

import com.bitbucket.solratix.iptvsd.data.ChannelItem;

import java.util.List;

public interface iFavorite {

	List<ChannelItem> loadFavor();
}
