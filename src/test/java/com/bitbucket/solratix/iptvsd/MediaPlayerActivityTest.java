package com.bitbucket.solratix.iptvsd;

import static com.bitbucket.solratix.iptvsd.TestHost.await;
import static com.bitbucket.solratix.iptvsd.TestHost.clickChannel;
import static com.bitbucket.solratix.iptvsd.TestHost.idle;
import static com.bitbucket.solratix.iptvsd.TestHost.launch;
import static com.bitbucket.solratix.iptvsd.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.bitbucket.solratix.iptvsd.activity.MediaPlayerActivity;
import com.bitbucket.solratix.iptvsd.data.AdInterlayer;
import com.bitbucket.solratix.iptvsd.data.ChannelItem;
import com.bitbucket.solratix.iptvsd.data.ProgrammItem;
import com.bitbucket.solratix.iptvsd.utils.TransparentProgressDialog;
import com.tokaracamara.android.verticalslidevar.VerticalSeekBar;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

import ru.sibset.android.liketv.sd.R;
import se.smartrefill.view.SemiClosedSlidingDrawer;

/** What the player screen does, through the launcher activity. */
public class MediaPlayerActivityTest extends ProviderTestBase {

	@Test
	public void startFillsTheListClosesTheDialogAndShowsTheAd() throws Exception {
		MediaPlayerActivity a = launch().get();
		ExpandableListAdapter adapter = list(a).getExpandableListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			rows.add("" + adapter.getGroup(g));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				rows.add(((ChannelItem) adapter.getChild(g, c)).getTitle());
			}
		}
		assertEquals("[Избранное, Эфирные, Спорт, Кино, Познавательные, Наука, Мульт]", rows.toString());
		assertEquals("99%", ((TransparentProgressDialog) ShadowDialog.getShownDialogs().get(0)).textInfo.getText().toString());
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
		assertTrue(new File(a.getExternalCacheDir(), "images/sport.png").isFile());
		assertTrue(new File(a.getExternalCacheDir(), "tvg").list()[0].startsWith("20"));
		ImageView ad = a.findViewById(R.id.logo_sibset_img);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertNotNull(ad.getDrawable());
	}

	@Test
	public void pickingAChannelFillsTheHeaderAndPlaysIt() throws Exception {
		MediaPlayerActivity a = launch().get();
		clickChannel(a, 1, 0);
		assertEquals("Спорт", text(a, R.id.name_channel_tv_programm_header));
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		String start = text(a, R.id.time_programm_tv_header), end = text(a, R.id.end_time_programm_tv_header);
		assertTrue(start + " <= " + now + " <= " + end, start.compareTo(now) <= 0 && now.compareTo(end) <= 0);
		assertEquals("Передача " + start, text(a, R.id.name_programm_tv_header));
		assertEquals("Передача " + start, text(a, R.id.flash_name_tvg));
		assertNotNull(((ImageView) a.findViewById(R.id.channel_icon_img)).getDrawable());
		assertEquals(R.drawable.icon_favorite, resId(a, R.id.favor_header_img));
		ListView programmes = a.findViewById(R.id.programm_list);
		assertTrue(programmes.getAdapter().getCount() >= 7);
		assertEquals("Передача " + end, ((ProgrammItem) programmes.getAdapter().getItem(0)).getName());
		assertEquals(HOST + "/stream/201.ts", LibVLC.getInstance().getPlayingLocation());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.flash_layout).getVisibility());

		// The stream ends: the engine sends its end event, and the next channel still plays.
		Method event = EventHandler.class.getDeclaredMethod("callback", int.class);
		event.setAccessible(true);
		event.invoke(EventHandler.getInstance(), EventHandler.MediaPlayerEndReached);
		idle(0);
		assertFalse(LibVLC.getInstance().isPlaying());
		clickChannel(a, 1, 1);
		assertEquals(HOST + "/stream/202.ts", LibVLC.getInstance().getPlayingLocation());

		clickChannel(a, 2, 1);
		assertEquals("Канал недоступен", text(a, R.id.flash_name_tvg));
		assertEquals(View.VISIBLE, a.findViewById(R.id.flash_layout).getVisibility());
		assertFalse(LibVLC.getInstance().isPlaying());

		// A stream server that does not answer counts as unavailable instead of freezing the screen.
		silence();
		long clicked = System.currentTimeMillis();
		clickChannel(a, 1, 0);
		assertEquals("Канал недоступен", text(a, R.id.flash_name_tvg));
		assertTrue(System.currentTimeMillis() - clicked < 7000);
	}

	@Test
	public void favouriteStarAddsAndRemovesAndIsReadBackAtTheNextStart() throws Exception {
		MediaPlayerActivity a = launch().get();
		clickChannel(a, 1, 1);
		a.findViewById(R.id.favor_header_img).performClick();
		idle(0);
		assertEquals(R.drawable.icon_favorite_active, resId(a, R.id.favor_header_img));
		clickChannel(a, 2, 0);
		a.findViewById(R.id.favor_header_img).performClick();
		idle(0);
		assertEquals("[Кино, Наука]", titles(a, 0));
		clickChannel(a, 1, 1);
		a.findViewById(R.id.favor_header_img).performClick();
		idle(0);
		assertEquals(R.drawable.icon_favorite, resId(a, R.id.favor_header_img));
		assertEquals("[Наука]", titles(a, 0));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getString("key", "").contains("204;Избранное;"));

		MediaPlayerActivity next = launch().get();
		assertEquals("[Наука]", titles(next, 0));
		ExpandableListView list = list(next);
		list.expandGroup(0);
		idle(0);
		View row = list.getChildAt(1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.favor_img).getVisibility());
		assertEquals("Наука", ((ChannelItem) list.getExpandableListAdapter().getChild(0, 0)).getTitle());
		assertFalse(((ChannelItem) list.getExpandableListAdapter().getChild(0, 0)).getListProgramm().isEmpty());
	}

	@Test
	public void swipeLeftSwitchesToTheNextChannelAcrossTheGroupBorder() throws Exception {
		MediaPlayerActivity a = launch().get();
		clickChannel(a, 1, 1);
		ListView programmes = a.findViewById(R.id.programm_list);
		Object before = programmes.getAdapter();
		drag(main(a), 250, 200, 40, 205);
		idle(0);
		assertEquals("Наука", text(a, R.id.name_channel_tv_programm_header));
		assertEquals(HOST + "/stream/204.ts", LibVLC.getInstance().getPlayingLocation());
		await(() -> programmes.getAdapter() != before);
		assertTrue(programmes.getAdapter().getCount() >= 7);
		drag(main(a), 40, 200, 250, 205);
		idle(0);
		assertEquals("Кино", text(a, R.id.name_channel_tv_programm_header));
		assertEquals(HOST + "/stream/202.ts", LibVLC.getInstance().getPlayingLocation());
		// Back from the last channel of the last group.
		clickChannel(a, 2, 1);
		drag(main(a), 40, 200, 250, 205);
		idle(0);
		assertEquals("Наука", text(a, R.id.name_channel_tv_programm_header));
		assertEquals(HOST + "/stream/204.ts", LibVLC.getInstance().getPlayingLocation());
	}

	@Test
	public void singleTapTogglesTheListAndASwipeCancelsIt() throws Exception {
		MediaPlayerActivity a = launch().get();
		View channels = a.findViewById(R.id.linearLayout2), panel = a.findViewById(R.id.controllerLayout);
		clickChannel(a, 1, 0);
		tap(main(a), 0);
		idle(400);
		await(() -> channels.getVisibility() == View.INVISIBLE);
		assertEquals(View.GONE, panel.getVisibility());
		tap(main(a), 0);
		idle(400);
		await(() -> channels.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, panel.getVisibility());

		tap(main(a), 0);
		idle(400);
		drag(main(a), 250, 200, 40, 205);
		Thread.sleep(250);
		idle(0);
		assertEquals(View.VISIBLE, channels.getVisibility());
	}

	@Test
	public void doubleTapCyclesTheVideoSize() throws Exception {
		MediaPlayerActivity a = launch().get();
		clickChannel(a, 1, 0);
		ViewGroup frame = (ViewGroup) ((ViewGroup) a.findViewById(R.id.CenterLayout1)).getChildAt(0);
		SurfaceView surface = (SurfaceView) frame.getChildAt(0);
		for (SurfaceHolder.Callback engineView : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			((IVideoPlayer) engineView).setSurfaceSize(100, 100, 100, 100, 1, 1);
		}
		idle(0);
		int w = a.getWindow().getDecorView().getWidth(), h = a.getWindow().getDecorView().getHeight();
		int dw = Math.max(w, h), dh = Math.min(w, h);
		// fill, fit horizontal, best fit
		String[] expected = {dw + "x" + dh, dw + "x" + dw, dh + "x" + dh};
		String[] sizes = new String[3];
		for (int i = 0; i < 3; i++) {
			tap(main(a), 0);
			tap(main(a), 100);
			idle(500);
			sizes[i] = frame.getLayoutParams().width + "x" + frame.getLayoutParams().height;
		}
		assertEquals(String.join(",", expected), String.join(",", sizes));
	}

	@Test
	public void rightSideDragSetsBrightnessUnlessTheDrawerIsOpen() throws Exception {
		MediaPlayerActivity a = launch().get();
		int w = a.getWindow().getDecorView().getWidth();
		long t = SystemClock.uptimeMillis();
		touch(main(a), t, t, MotionEvent.ACTION_DOWN, w - 20, 300);
		touch(main(a), t, t + 20, MotionEvent.ACTION_MOVE, w - 20, 250);
		assertEquals(View.VISIBLE, a.findViewById(R.id.bright_bar).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bright_img).getVisibility());
		assertEquals(0.6f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(R.drawable.bright_10, resId(a, R.id.bright_img));
		assertEquals(10, a.getSharedPreferences("config_file", Context.MODE_PRIVATE).getInt("bright_value", -1));

		((SemiClosedSlidingDrawer) a.findViewById(R.id.drawer)).open();
		drag(main(a), w - 20, 300, w - 20, 100);
		assertEquals(0.6f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(10, a.getSharedPreferences("config_file", Context.MODE_PRIVATE).getInt("bright_value", -1));

		MediaPlayerActivity next = launch().get();
		assertEquals(0.6f, next.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(50, ((VerticalSeekBar) next.findViewById(R.id.bright_bar)).getProgress());
	}

	@Test
	public void openGlMenuItemRestartsTheEngineWithTheNewOutput() throws Exception {
		MediaPlayerActivity a = launch().get();
		clickChannel(a, 1, 0);
		a.findViewById(R.id.imageButton1).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(menu).isShowing());
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.opengl_menu));
		// The engine is back before the new surface can report its size.
		assertTrue(a.getSharedPreferences("config_file", Context.MODE_PRIVATE).getBoolean("opengl", false));
		assertEquals(1, vlc().getVout());
		assertEquals(HOST + "/stream/201.ts", vlc().getPlayingLocation());
		assertTrue(menu.getMenu().findItem(R.id.opengl_menu).isChecked());
	}

	@Test
	public void drawerSwapsTheHeaderAndHidesTheMenuButton() throws Exception {
		MediaPlayerActivity a = launch().get();
		SemiClosedSlidingDrawer drawer = a.findViewById(R.id.drawer);
		drawer.open();
		assertEquals(R.drawable.program_arrow_down, resId(a, R.id.arrow_tvg_btn));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.imageButton1).getVisibility());
		drawer.close();
		assertEquals(R.drawable.program_arrow_up, resId(a, R.id.arrow_tvg_btn));
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageButton1).getVisibility());
	}

	@Test
	public void pauseStopsResumePlaysAndLeavingGivesBackTheBrightness() throws Exception {
		ActivityController<MediaPlayerActivity> c = launch();
		clickChannel(c.get(), 1, 0);
		assertTrue(vlc().isPlaying());
		c.pause();
		assertFalse(vlc().isPlaying());
		c.resume();
		assertTrue(vlc().isPlaying());
		c.pause().stop();
		assertFalse(vlc().isPlaying());
		c.destroy();
		assertEquals(-1f, c.get().getWindow().getAttributes().screenBrightness, 0f);
	}

	@Test
	public void adClickOpensItsLinkUnlessTheLinkIsNull() throws Exception {
		MediaPlayerActivity a = launch().get();
		a.findViewById(R.id.logo_sibset_img).performClick();
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://ads.provider.example/offer", browser.getDataString());

		writeAd("null");
		MediaPlayerActivity next = launch().get();
		next.findViewById(R.id.logo_sibset_img).performClick();
		assertNull(shadowOf(next).getNextStartedActivity());

		// A list without entry 1, or none at all, leaves the banner empty.
		write("/ad/android.json", "[{\"id\": 1, \"image\": \"" + HOST + "/ad/banner.png\", \"link\": \"null\"}]");
		assertNull(((ImageView) launch().get().findViewById(R.id.logo_sibset_img)).getDrawable());
		delete("/ad/android.json");
		assertNull(((ImageView) launch().get().findViewById(R.id.logo_sibset_img)).getDrawable());
		assertNull(new AdInterlayer().getData(new JSONObject("{\"image\": \"x\", \"link\": \"null\"}")));
	}

	@Test
	public void expandingAndCollapsingGroupsKeepsThePlayingChannelMarked() throws Exception {
		MediaPlayerActivity a = launch().get();
		ExpandableListView list = list(a);
		clickChannel(a, 2, 0);
		long playing = ExpandableListView.getPackedPositionForChild(2, 0);
		list.expandGroup(1);
		assertEquals(list.getFlatListPosition(playing), list.getCheckedItemPosition());
		list.collapseGroup(1);
		assertEquals(list.getFlatListPosition(playing), list.getCheckedItemPosition());
		list.collapseGroup(2);
		list.expandGroup(2);
		assertEquals(list.getFlatListPosition(playing), list.getCheckedItemPosition());
	}

	private static LibVLC vlc() {
		try {
			return LibVLC.getInstance();
		} catch (LibVlcException e) {
			throw new AssertionError(e);
		}
	}

	private static ExpandableListView list(MediaPlayerActivity a) {
		return a.findViewById(R.id.channelList);
	}

	private static View main(MediaPlayerActivity a) {
		return a.findViewById(R.id.RelativeLayout1);
	}

	private static int resId(MediaPlayerActivity a, int view) {
		return shadowOf(((ImageView) a.findViewById(view)).getDrawable()).getCreatedFromResId();
	}

	private static String titles(MediaPlayerActivity a, int group) {
		List<String> t = new ArrayList<String>();
		ExpandableListAdapter adapter = list(a).getExpandableListAdapter();
		for (int c = 0; c < adapter.getChildrenCount(group); c++) {
			t.add(((ChannelItem) adapter.getChild(group, c)).getTitle());
		}
		return t.toString();
	}

	private static void touch(View v, long down, long at, int action, float x, float y) {
		shadowOf(v).getOnTouchListener().onTouch(v, MotionEvent.obtain(down, at, action, x, y, 0));
	}

	private static void tap(View v, long offset) {
		long t = SystemClock.uptimeMillis() + offset;
		touch(v, t, t, MotionEvent.ACTION_DOWN, 150, 150);
		touch(v, t, t + 50, MotionEvent.ACTION_UP, 150, 150);
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		touch(v, t, t, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 4; i++) {
			touch(v, t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
		}
		touch(v, t, t + 50, MotionEvent.ACTION_UP, x1, y1);
	}
}
