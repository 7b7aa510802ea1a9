package com.bitbucket.solratix.iptvsd;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.bitbucket.solratix.iptvsd.activity.MediaPlayerActivity;
import com.bitbucket.solratix.iptvsd.data.ChannelItem;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.videolan.libvlc.LibVLC;

import provider.ProviderServer;
import ru.sibset.android.liketv.sd.R;

/**
 * The README's start: the launcher activity under Robolectric, the provider stand-in serving
 * stubs/provider/sample. Prints the channel list, then clicks the first channel and prints the
 * header and what LibVLC plays.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		ProviderServer server = new ProviderServer(new File("stubs/provider/sample"));
		server.start();
		try {
			MediaPlayerActivity activity = TestHost.launch().get();
			ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.channelList))
					.getExpandableListAdapter();
			System.out.println("Channel list:");
			for (int g = 0; g < adapter.getGroupCount(); g++) {
				System.out.println("  " + adapter.getGroup(g));
				for (int c = 0; c < adapter.getChildrenCount(g); c++) {
					ChannelItem item = (ChannelItem) adapter.getChild(g, c);
					String now = item.getListProgramm().isEmpty() ? "" : "  [" + item.getListProgramm().get(0).getTimeStr()
							+ " " + item.getListProgramm().get(0).getName() + "]";
					System.out.println("    " + item.getTitle() + now);
				}
			}
			TestHost.clickChannel(activity, 1, 0);
			System.out.println("Clicked the first channel. Header: "
					+ TestHost.text(activity, R.id.name_channel_tv_programm_header) + " | "
					+ TestHost.text(activity, R.id.time_programm_tv_header) + " - "
					+ TestHost.text(activity, R.id.end_time_programm_tv_header) + " "
					+ TestHost.text(activity, R.id.name_programm_tv_header));
			System.out.println("LibVLC plays: " + LibVLC.getInstance().getPlayingLocation());
		} finally {
			server.stop();
		}
	}
}
