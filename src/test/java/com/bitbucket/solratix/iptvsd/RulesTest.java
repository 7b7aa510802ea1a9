/*
 * Checks the rules that the app's screens rest on by driving its classes directly or through a
 * launched MediaPlayerActivity and comparing item fields or row text with fixed strings. The
 * playlist test runs one PlaylistParser over two playlists, the second after a favourite has been
 * stored in the default shared preferences. The guide tests first write or delete epg files, then
 * launch the activity through TestHost, which runs the main looper until the background loading
 * has posted its result. The other tests check ProgrammAdapter's row count, Response's time
 * parsing and CheckTask's result codes.
 */
package com.bitbucket.solratix.iptvsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bitbucket.solratix.iptvsd.activity.MediaPlayerActivity;
import com.bitbucket.solratix.iptvsd.adapter.ProgrammAdapter;
import com.bitbucket.solratix.iptvsd.async.CheckTask;
import com.bitbucket.solratix.iptvsd.async.ProgrammTask;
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

/** The parsing, guide and check rules that the screens rest on. */
public class RulesTest extends ProviderTestBase {

	@Test
	public void playlistLeavesOutHdKeepsGroupOrderReadsTheShiftAndMergesFavourites() throws Exception {
		// setup() takes the plain activity through its start-up, so it can serve as a context and
		// supply a window for the parser.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The second argument is a callback that does nothing.
		PlaylistParser parser = new PlaylistParser(a, p -> { }, a.getWindow());
		// Five channels with a shift of "+3". The third is in group "HD каналы", and channel 5's
		// address is rewritten to an https one.
		parser.parse(playlist("+3", new String[] {"1", "a", "Б", "Один"}, new String[] {"2", "b", "А", "Два"},
				new String[] {"3", "c", "HD каналы", "Три"}, new String[] {"4", "d", "Б", "Четыре"},
				new String[] {"5", "e", "В", "Пять"}).replace(HOST + "/stream/5", "https://tv.provider.example/stream/5"));
		// "Избранное" comes first, then each group in the order it first appears. Б is listed once
		// though it holds two channels, and the HD group does not appear.
		assertEquals("[Избранное, Б, А, В]", parser.getCategoryList().toString());
		List<String> channels = new ArrayList<String>();
		for (ChannelItem item : parser.getContentList()) {
			// Only the part from "/stream" on is compared, so the host is left out. The expected
			// strings show the stored URLs ending in ".ts".
			channels.add(item.getTitle() + " " + item.getUrl().substring(item.getUrl().indexOf("/stream")) + " " + item.getTimeLocale());
		}
		// Channels 1, 2, 4 and 5 stay in playlist order with channel 3 left out, and each carries
		// the shift 3 read from "+3".
		assertEquals("[Один /stream/1.ts 3, Два /stream/2.ts 3, Четыре /stream/4.ts 3, Пять /stream/5.ts 3]",
				channels.toString());
		// Index 3 is channel 5 once the HD channel is gone, and its https scheme is kept.
		assertTrue(parser.getContentList().get(3).getUrl().startsWith("https://"));

		// The favourite is one semicolon-separated string in a JSON array under "key", and its
		// address is channel 4's. commit() writes at once, so the value is there before parse
		// runs.
		PreferenceManager.getDefaultSharedPreferences(a).edit()
				.putString("key", "[\"4;Избранное;img;Четыре;" + HOST + "/stream/4.ts;-3;d;guide\"]").commit();
		// The second playlist has the shift "-3", and channel 6 is itself in group "Избранное".
		parser.parse(playlist("-3", new String[] {"4", "d", "Б", "Четыре"}, new String[] {"6", "f", "Избранное", "Шесть"}));
		// The first channel takes its shift, -3, from the new playlist.
		assertEquals(-3, parser.getContentList().get(0).getTimeLocale());
		List<String> favourites = new ArrayList<String>();
		// The stored favourite Четыре and the playlist's own Шесть are both listed under
		// "Избранное", each with that group title.
		for (ChannelItem item : parser.getHashMapList().get("Избранное")) {
			favourites.add(item.getTitle() + " " + item.getGroupTitle());
		}
		assertEquals("[Четыре Избранное, Шесть Избранное]", favourites.toString());
	}

	@Test
	public void guideIsSortedChainedAndStartsAtTheCurrentProgramme() throws Exception {
		// The file lists thirteen start times out of order. The replace adds an entry "99" that
		// has a name but no time.
		write("/epg/201.json", guide("22:00", "00:00", "04:00", "02:00", "08:00", "06:00", "10:00", "12:00", "14:00",
				"18:00", "16:00", "20:00", "23:59").replace("}}", "}, \"99\": {\"name\": \"Без времени\"}}"));
		// Channel 202 has no guide file, so its request gets a 404.
		delete("/epg/202.json");
		// Channel 204's guide holds no programmes, and 205's holds only one at 00:00.
		write("/epg/204.json", "{\"tvguide\": {}}");
		write("/epg/205.json", guide("00:00"));
		MediaPlayerActivity a = TestHost.launch().get();
		ExpandableListView list = a.findViewById(R.id.channelList);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The first child of group 1 carries the guide written for 201, as the checks below show.
		List<ProgrammItem> guide = ((ChannelItem) adapter.getChild(1, 0)).getListProgramm();
		// 23:59 ends the list although it is not last in the file, so the entries are sorted by
		// time.
		assertEquals("23:59", guide.get(guide.size() - 1).getTimeStr());
		// Zero-padded 24-hour "HH:mm" strings sort as text in time order. At 15:10, for example, a
		// first entry 14:00 with end 16:00 passes.
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		assertTrue(guide.get(0).getTimeStr().compareTo(now) <= 0 && now.compareTo(guide.get(0).getEndTime()) <= 0);
		// Each start must be later than the one before it, and each end time must equal the next
		// start. For example, 14:00 ends at 16:00 because 16:00 follows it.
		for (int i = 0; i + 1 < guide.size(); i++) {
			assertTrue(guide.get(i).getTimeMinutes() < guide.get(i + 1).getTimeMinutes());
			assertEquals(guide.get(i + 1).getTimeStr(), guide.get(i).getEndTime());
		}
		// A guide that cannot be fetched gives no entries at all, unlike an empty guide, which
		// gives one blank entry.
		assertEquals(0, ((ChannelItem) adapter.getChild(1, 1)).getListProgramm().size());
		// An empty guide gives one blank entry; a last programme that runs now is kept.
		assertEquals("", ((ChannelItem) adapter.getChild(2, 0)).getListProgramm().get(0).getName());
		assertEquals("Передача 00:00", ((ChannelItem) adapter.getChild(2, 1)).getListProgramm().get(0).getName());
		// A row recycled for a channel without a guide shows no programme.
		View row = adapter.getChildView(1, 0, false, null, list);
		adapter.getChildView(1, 1, false, row, list);
		// The concatenation is empty only if both fields were cleared, not just one.
		assertEquals("", name(row, R.id.current_tvg) + name(row, R.id.time_tvg_tv));
	}

	@Test
	public void guideFetchedForAChannelMayBeEmpty() throws Exception {
		write("/epg/301.json", "{\"tvguide\": {}}");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView programmes = new ListView(a);
		// The server maps id=301 to epg/301.json and ignores the date, so the task receives the
		// empty guide.
		new ProgrammTask(a, programmes, null, 0, "16.12.2026").execute(HOST + "/epg/android.json?id=301");
		// The adapter is set only once the task's result has reached the main looper, which await
		// keeps running.
		TestHost.await(() -> programmes.getAdapter() != null);
		assertEquals(0, programmes.getAdapter().getCount());
	}

	@Test
	public void programmeListSkipsTheCurrentEntryAndPadsToSevenRows() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The check below counts 7 rows: P0, the current programme, is skipped, leaving P1 to P3,
		// and blank rows fill the list up to seven.
		ProgrammAdapter adapter = new ProgrammAdapter(programmes(4), a, "Спорт", true);
		assertEquals(7, adapter.getCount());
		View row = adapter.getView(0, null, new android.widget.FrameLayout(a));
		// Row 0 shows P1, the programme after the skipped one, with its times and the channel name
		// given to the adapter.
		assertEquals("P1 01:00-02:00 Спорт", name(row, R.id.name_programm_tv) + " " + name(row, R.id.time_programm_tv)
				+ "-" + name(row, R.id.end_time_programm_tv) + " " + name(row, R.id.name_channel_tv_programm));
		// Index 3 is past the three real rows, so it is a padding row whose name is a single
		// space.
		assertEquals(" ", name(adapter.getView(3, null, new android.widget.FrameLayout(a)), R.id.name_programm_tv));
		// Ten programmes less the skipped one give 9 rows, with no padding above seven. With the
		// last argument false, the adapter has no rows at all.
		assertEquals(9, new ProgrammAdapter(programmes(10), a, "", true).getCount());
		assertEquals(0, new ProgrammAdapter(programmes(10), a, "", false).getCount());
	}

	@Test
	public void responseKeepsHoursAndMinutesOfTheTime() throws Exception {
		ProgrammItem item = new Response().getData(new JSONObject(
				"{\"name\": \"Новости\", \"description\": \"d\", \"time\": \"2026-12-16 20:30:00\"}"));
		// Only the hours and minutes of the timestamp are kept, and 20:30 gives 20 × 60 + 30 =
		// 1230 minutes.
		assertEquals("Новости 20:30 1230",
				item.getName() + " " + item.getTimeStr() + " " + item.getTimeMinutes());
	}

	@Test
	public void checkTaskCodes() throws Exception {
		String link = HOST + "/playlist/android.m3u";
		// get() blocks this thread until the task's Integer result is ready. The playlist the
		// folder holds at this point gives 10.
		assertEquals(10, (int) new CheckTask().execute(link).get());
		write("/playlist/android.m3u", "#EXTM3U provider: -1 (no subscription)");
		// A playlist whose header carries "provider: -1" gives 3, and a missing playlist (a 404)
		// gives 0.
		assertEquals(3, (int) new CheckTask().execute(link).get());
		delete("/playlist/android.m3u");
		assertEquals(0, (int) new CheckTask().execute(link).get());
	}

	/**
	 * Builds programmes P0 to P(n-1) that each start on the hour and end an hour later,
	 * zero-padded. For i = 3, P3 runs from "03:00" to "04:00".
	 */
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
		// Throws if the id is not in the row or the view is not a TextView.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
