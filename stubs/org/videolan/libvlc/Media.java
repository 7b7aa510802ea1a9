// Stand-in for LibVLC's native video engine (org.videolan.libvlc): one playable address.
package org.videolan.libvlc;

public class Media {
	private final String mrl;

	public Media(LibVLC libVLC, String mrl) {
		this.mrl = mrl;
	}

	public String getLocation() {
		return mrl;
	}
}
