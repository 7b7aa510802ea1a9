// Replacement for the outside SemiClosedSlidingDrawer widget, which no registry serves: the
// guide drawer, an android.widget.SlidingDrawer whose handle stays on screen while it is closed.
// Its listeners, open(), close() and isOpened() are SlidingDrawer's own.
package se.smartrefill.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

public class SemiClosedSlidingDrawer extends SlidingDrawer {

	public SemiClosedSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
