package com.bitbucket.solratix.iptvsd.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the touches of a view into callbacks: down, each move, lift, a confirmed single tap, a
 * double tap and a horizontal fling to the left or right. Subclasses override what they need.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private GestureDetector gestureDetector;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(v.getContext(), new GestureListener());
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDownTap(event.getY(), event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			onActionMove(event);
			break;
		case MotionEvent.ACTION_UP:
			onTapUp();
			break;
		}
		return gestureDetector.onTouchEvent(event);
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			singleTapConfirmed();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			doubleTap();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null) {
				return false;
			}
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD
					&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
				if (diffX > 0) {
					onSwipeRight();
				} else {
					onSwipeLeft();
				}
				return true;
			}
			return false;
		}
	}

	public void onDownTap(float y, float x) {
	}

	public void onActionMove(MotionEvent event) {
	}

	public void onTapUp() {
	}

	public void singleTapConfirmed() {
	}

	public void doubleTap() {
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}
}
