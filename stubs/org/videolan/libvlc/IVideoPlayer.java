// Stand-in for LibVLC's native video engine (org.videolan.libvlc): the callback through which the
// engine reports the video size to the view that shows it.
package org.videolan.libvlc;

public interface IVideoPlayer {
	void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
