// Stand-in for LibVLC's native video engine (org.videolan.libvlc): sends the engine's events to
// the Handlers added to it, as a Message whose data Bundle holds the int "event".
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {
	public static final int MediaPlayerPlaying = 0x104;
	public static final int MediaPlayerEndReached = 0x109;

	private static EventHandler instance;
	private final List<Handler> handlers = new ArrayList<Handler>();

	public static synchronized EventHandler getInstance() {
		if (instance == null) {
			instance = new EventHandler();
		}
		return instance;
	}

	public synchronized void addHandler(Handler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public synchronized void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	/**
	 * Only playIndex calls this, with MediaPlayerPlaying. Nothing here sends
	 * MediaPlayerEndReached, which LibVLC sends when a stream ends.
	 */
	synchronized void callback(int event) {
		for (Handler handler : handlers) {
			Message msg = Message.obtain(handler);
			Bundle b = new Bundle();
			b.putInt("event", event);
			msg.setData(b);
			msg.sendToTarget();
		}
	}
}
