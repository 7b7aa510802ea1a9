// Stand-in for LibVLC's native video engine (org.videolan.libvlc), which no registry serves as a
// jar: the exception its instance getter declares.
package org.videolan.libvlc;

public class LibVlcException extends Exception {
	public LibVlcException(String message) {
		super(message);
	}
}
