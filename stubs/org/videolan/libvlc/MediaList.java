// Stand-in for LibVLC's native video engine (org.videolan.libvlc): the engine's play list.
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

public class MediaList {
	private final List<Media> items = new ArrayList<Media>();

	public synchronized void clear() {
		items.clear();
	}

	public synchronized void add(Media media, boolean noVideo) {
		// noVideo is ignored here, whereas LibVLC adds the media with video turned off when it is
		// true.
		items.add(media);
	}

	public synchronized Media get(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}
}
