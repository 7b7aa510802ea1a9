package com.bitbucket.solratix.iptvsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bitbucket.solratix.iptvsd.activity.MediaPlayerActivity;
import com.bitbucket.solratix.iptvsd.adapter.ProgrammAdapter;
import com.bitbucket.solratix.iptvsd.async.CheckTask;
import com.bitbucket.solratix.iptvsd.data.ChannelItem;
import com.bitbucket.solratix.iptvsd.data.PlaylistParser;
import com.bitbucket.solratix.iptvsd.data.ProgrammItem;
import com.bitbucket.solratix.iptvsd.data.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import ru.sibset.android.liketv.sd.R;

/** The rules that the jobs rest on. */
public class RulesTest extends ProviderTestBase {

	@Test
	public void playlistLeavesOutHdKeepsGroupOrderReadsTheShiftAndMergesFavourites() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PlaylistParser parser = new PlaylistParser(a, p -> { }, a.getWindow());
		parser.parse(playlist("+3", new String[] {"1", "a", "Б", "Один"}, new String[] {"2", "b", "А", "Два"},
				new String[] {"3", "c", "HD каналы", "Три"}, new String[] {"4", "d", "Б", "Четыре"},
				new String[] {"5", "e", "В", "Пять"}));
		assertEquals("[Избранное, Б, А, В]", parser.getCategoryList().toString());
		List<String> channels = new ArrayList<String>();
		for (ChannelItem item : parser.getContentList()) {
			channels.add(item.getTitle() + " " + item.getUrl().substring(HOST.length()) + " " + item.getTimeLocale());
		}
		assertEquals("[Один /stream/1.ts 3, Два /stream/2.ts 3, Четыре /stream/4.ts 3, Пять /stream/5.ts 3]",
				channels.toString());

		PreferenceManager.getDefaultSharedPreferences(a).edit()
				.putString("key", "[\"4;Избранное;img;Четыре;" + HOST + "/stream/4.ts;-3;d;guide\"]").commit();
		parser.parse(playlist("-3", new String[] {"4", "d", "Б", "Четыре"}, new String[] {"6", "f", "Избранное", "Шесть"}));
		assertEquals(-3, parser.getContentList().get(0).getTimeLocale());
		List<String> favourites = new ArrayList<String>();
		for (ChannelItem item : parser.getHashMapList().get("Избранное")) {
			favourites.add(item.getTitle() + " " + item.getGroupTitle());
		}
		assertEquals("[Четыре Избранное, Шесть Избранное]", favourites.toString());
	}

	@Test
	public void guideIsSortedChainedAndStartsAtTheCurrentProgramme() throws Exception {
		delete("/epg/202.json");
		write("/epg/204.json", "{\"tvguide\": {}}");
		MediaPlayerActivity a = TestHost.launch().get();
		ExpandableListAdapter adapter = ((ExpandableListView) a.findViewById(R.id.channelList)).getExpandableListAdapter();
		List<ProgrammItem> guide = ((ChannelItem) adapter.getChild(1, 0)).getListProgramm();
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		assertTrue(guide.get(0).getTimeStr().compareTo(now) <= 0 && now.compareTo(guide.get(0).getEndTime()) <= 0);
		for (int i = 0; i + 1 < guide.size(); i++) {
			assertTrue(guide.get(i).getTimeMs() < guide.get(i + 1).getTimeMs());
			assertEquals(guide.get(i + 1).getTimeStr(), guide.get(i).getEndTime());
		}
		assertEquals(0, ((ChannelItem) adapter.getChild(1, 1)).getListProgramm().size());
		assertEquals(0, ((ChannelItem) adapter.getChild(2, 0)).getListProgramm().size());
	}

	@Test
	public void programmeListSkipsTheCurrentEntryAndPadsToSevenRows() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ProgrammAdapter adapter = new ProgrammAdapter(programmes(4), a, "Спорт", true);
		assertEquals(7, adapter.getCount());
		View row = adapter.getView(0, null, new android.widget.FrameLayout(a));
		assertEquals("P1 01:00-02:00 Спорт", name(row, R.id.name_programm_tv) + " " + name(row, R.id.time_programm_tv)
				+ "-" + name(row, R.id.end_time_programm_tv) + " " + name(row, R.id.name_channel_tv_programm));
		assertEquals(" ", name(adapter.getView(3, null, new android.widget.FrameLayout(a)), R.id.name_programm_tv));
		assertEquals(9, new ProgrammAdapter(programmes(10), a, "", true).getCount());
		assertEquals(0, new ProgrammAdapter(programmes(10), a, "", false).getCount());
	}

	@Test
	public void responseKeepsHoursAndMinutesOfTheTime() throws Exception {
		ProgrammItem item = new Response().getData(new JSONObject(
				"{\"name\": \"Новости\", \"description\": \"d\", \"time\": \"2026-12-16 20:30:00\"}"));
		assertEquals("Новости 20:30 1230", item.getName() + " " + item.getTimeStr() + " " + item.getTimeMs());
	}

	@Test
	public void checkTaskCodes() throws Exception {
		String link = HOST + "/playlist/android.m3u";
		assertEquals(10, (int) new CheckTask().execute(link).get());
		write("/playlist/android.m3u", "#EXTM3U provider: -1 (no subscription)");
		assertEquals(3, (int) new CheckTask().execute(link).get());
		delete("/playlist/android.m3u");
		assertEquals(0, (int) new CheckTask().execute(link).get());
	}

	private static List<ProgrammItem> programmes(int n) {
		List<ProgrammItem> list = new ArrayList<ProgrammItem>();
		for (int i = 0; i < n; i++) {
			ProgrammItem item = new ProgrammItem();
			item.setName("P" + i);
			item.setTimeStr(String.format("%02d:00", i));
			item.setEndTime(String.format("%02d:00", i + 1));
			list.add(item);
		}
		return list;
	}

	private static String name(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
