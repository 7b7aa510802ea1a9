/*
 * Runs Robolectric's main looper for the tests so that results posted back from other threads are
 * handled. launch sets up MediaPlayerActivity and waits until its channel list has an adapter.
 * await runs the queued main-looper tasks, then sleeps briefly in real time, until a condition
 * holds or ten seconds pass. clickChannel expands a group, finds the child's laid-out row and
 * clicks it the way a list tap does. idle and text are the small steps the other methods and the
 * tests share.
 */
package com.bitbucket.solratix.iptvsd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bitbucket.solratix.iptvsd.activity.MediaPlayerActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.sibset.android.liketv.sd.R;

/**
 * The host's part: starts the launcher activity and runs the main looper until the work that the
 * app hands to other threads has come back.
 */
public final class TestHost {
	private TestHost() {
	}

	public static ActivityController<MediaPlayerActivity> launch() {
		ActivityController<MediaPlayerActivity> controller = Robolectric.buildActivity(MediaPlayerActivity.class).setup();
		ExpandableListView list = controller.get().findViewById(R.id.channelList);
		// The adapter appears only after the loading done off the main thread has posted back. The
		// idle(0) that follows runs whatever posting it queued.
		await(() -> list.getExpandableListAdapter() != null);
		idle(0);
		return controller;
	}

	/** Runs the main looper (and its clock for ms) until done holds, for at most 10 s. */
	public static void await(java.util.function.BooleanSupplier done) {
		// The deadline is ten seconds of real time, since the looper's clock is not advanced here.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle(0);
			if (done.getAsBoolean()) {
				return;
			}
			// The condition is tested before the deadline, so a condition met on the last turn
			// still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// The real sleep gives the other threads time to finish and post to the looper.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void idle(long ms) {
		// idleFor advances the looper's clock by ms and runs every task due by then. With 0, only
		// tasks already due are run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Clicks the child as a user does: its group is expanded first. */
	public static void clickChannel(MediaPlayerActivity activity, int group, int child) {
		ExpandableListView list = activity.findViewById(R.id.channelList);
		// Only an expanded group gives its children flat positions and laid-out rows, and idle(0)
		// lets that layout take place.
		list.expandGroup(group);
		idle(0);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// getChildAt counts only the visible rows, hence the subtraction. A child scrolled out of
		// view gives null.
		View row = list.getChildAt(flat - list.getFirstVisiblePosition());
		list.performItemClick(row, flat, child);
		// Runs the handlers that the click posted.
		idle(0);
	}

	public static String text(MediaPlayerActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
