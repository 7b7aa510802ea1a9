// Stand-in for LibVLC's native video engine (org.videolan.libvlc). It keeps the engine's state
// (outputs, media list, what plays) and sends its events, but decodes and draws nothing.
package org.videolan.libvlc;

import android.content.Context;
import android.view.Surface;

import java.io.File;

public class LibVLC {
	private static LibVLC instance;

	private int aout;
	private int vout;
	private int hardwareAcceleration;
	private MediaList mediaList = new MediaList();
	private Media current;
	private boolean playing;
	private Surface surface;
	private IVideoPlayer videoPlayer;

	public static synchronized LibVLC getInstance() throws LibVlcException {
		if (instance == null) {
			instance = new LibVLC();
		}
		return instance;
	}

	/**
	 * The engine reads its settings again on restart; the stand-in keeps them as they are.
	 */
	public static void restart(Context context) {
	}

	public static String PathToURI(String path) {
		if (path.contains("://")) {
			return path;
		}
		return new File(path).toURI().toString();
	}

	public void setAout(int aout) {
		this.aout = aout;
	}

	public void setVout(int vout) {
		this.vout = vout;
	}

	public int getVout() {
		return vout;
	}

	public void setHardwareAcceleration(int hardwareAcceleration) {
		this.hardwareAcceleration = hardwareAcceleration;
	}

	public MediaList getMediaList() {
		return mediaList;
	}

	public void playIndex(int position) {
		Media media = mediaList.get(position);
		if (media == null) {
			return;
		}
		current = media;
		playing = true;
		// Playing is reported at once, with no stream opened, and the handlers receive it on their
		// next looper turn. The real engine reports it only once playback has started.
		EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
	}

	public boolean isPlaying() {
		return playing;
	}

	public String getPlayingLocation() {
		return playing ? current.getLocation() : null;
	}

	public void stop() {
		playing = false;
	}

	public void clearBuffer() {
	}

	public void closeAout() {
	}

	public void attachSurface(Surface surface, IVideoPlayer player) {
		this.surface = surface;
		this.videoPlayer = player;
	}

	public void detachSurface() {
		surface = null;
		videoPlayer = null;
	}

	/**
	 * Ends this instance: the next getInstance() gives a new one.
	 */
	public void destroy() {
		stop();
		detachSurface();
		synchronized (LibVLC.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
