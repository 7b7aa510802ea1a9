package com.bitbucket.solratix.iptvsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.TextView;

import com.bitbucket.solratix.iptvsd.activity.MediaPlayerActivity;
import com.bitbucket.solratix.iptvsd.activity.NoWIFIActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ru.sibset.android.liketv.sd.R;

/** The check fails, the player finishes and NoWIFIActivity offers Wi-Fi, retry and cancel. */
public class NoConnectionTest extends ProviderTestBase {
	private static final String NO_SS = "#EXTM3U provider: -1 (no subscription)";

	@Test
	public void failedCheckOpensTheNoConnectionScreenWithTheMatchingMessage() throws Exception {
		write("/playlist/android.m3u", NO_SS);
		assertEquals(string(R.string.internet_no_ss), startPlayer().getStringExtra("type_err"));
		delete("/playlist/android.m3u");
		assertEquals(string(R.string.mobile_network), startPlayer().getStringExtra("type_err"));
		// A server that does not answer: the start gives up on the check instead of freezing.
		silence();
		long start = System.currentTimeMillis();
		assertEquals(string(R.string.mobile_network), startPlayer().getStringExtra("type_err"));
		assertTrue(System.currentTimeMillis() - start < 7000);
	}

	@Test
	public void retryReportsEachOutcomeAndOpensThePlayerWhenReachable() throws Exception {
		delete("/playlist/android.m3u");
		NoWIFIActivity screen = screen(startPlayer());
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = dialog.findViewById(R.id.tv);
		assertEquals(string(R.string.mobile_network), text.getText().toString());

		// The check runs in the background, so "try_connect" shows until its result comes.
		dialog.findViewById(R.id.btnon).performClick();
		assertEquals(string(R.string.try_connect), text.getText().toString());
		TestHost.await(() -> text.getCurrentTextColor() == Color.RED);
		assertEquals(string(R.string.no_connection), text.getText().toString());

		write("/playlist/android.m3u", NO_SS);
		dialog.findViewById(R.id.btnon).performClick();
		TestHost.await(() -> text.getText().toString().equals(string(R.string.internet_no_ss)));

		write("/playlist/android.m3u", playlist("+3", CHANNELS));
		dialog.findViewById(R.id.btnon).performClick();
		TestHost.await(screen::isFinishing);
		assertEquals(MediaPlayerActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void wifiButtonOpensSettingsAndCancelOrDismissCloses() throws Exception {
		NoWIFIActivity screen = screen(new Intent().putExtra("type_err", "x"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnwifi).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		dialog.findViewById(R.id.btncancel).performClick();
		assertTrue(screen.isFinishing());

		NoWIFIActivity other = screen(new Intent().putExtra("type_err", "x"));
		ShadowDialog.getLatestDialog().dismiss();
		TestHost.idle(0);
		assertTrue(other.isFinishing());
	}

	private static Intent startPlayer() {
		MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class).create().get();
		assertTrue(player.isFinishing());
		Intent next = shadowOf(player).getNextStartedActivity();
		assertEquals(NoWIFIActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private static NoWIFIActivity screen(Intent intent) {
		return Robolectric.buildActivity(NoWIFIActivity.class, intent).setup().get();
	}

	private static String string(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}
}
