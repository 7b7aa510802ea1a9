/*
 * Drives channel selection and playback for a channel list screen. init starts a background
 * playlist parse and wires the list listeners. A child click waits for that parse, records the
 * group and child position, fills the programme header and list, sets the crop and full-screen
 * flags, and starts the stream. switchChannel steps through the same stored lists to the next or
 * previous channel, crossing group boundaries. initMediaPlayer first probes the URL with a HEAD
 * request, then either shows the unavailable panel or gives the URL to the one VlcPlayer, which is
 * created on the first click. Positions, lists and flags are shared fields, so init must run
 * before any click, and a click must come before switchChannel or setVoutOpenGl.
 */
package com.bitbucket.solratix.iptvsd.piece;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bitbucket.solratix.iptvsd.adapter.ProgrammAdapter;
import com.bitbucket.solratix.iptvsd.async.ParseTask;
import com.bitbucket.solratix.iptvsd.async.ProgrammTask;
import com.bitbucket.solratix.iptvsd.data.ChannelItem;
import com.bitbucket.solratix.iptvsd.data.Favorites;
import com.bitbucket.solratix.iptvsd.data.HeaderTVGData;
import com.bitbucket.solratix.iptvsd.data.PlaylistParser;
import com.bitbucket.solratix.iptvsd.data.ProgrammItem;
import com.bitbucket.solratix.iptvsd.interfaces.iConnection;
import com.bitbucket.solratix.iptvsd.interfaces.iOnTaskCompleted;
import com.bitbucket.solratix.iptvsd.utils.TransparentProgressDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

import ru.sibset.android.liketv.sd.R;

import se.smartrefill.view.SemiClosedSlidingDrawer;

public class ListChannelsConfigure implements iConnection {
	
	private static final String TAG = ListChannelsConfigure.class.getSimpleName();
	/** Bounds each step of the stream probe, which runs on the UI thread. */
	private static final int PROBE_TIMEOUT_MS = 4000;
	private String prePath;
	private boolean checkConnect;
	private boolean channelClicked = false;
	SharedPreferences pref;
	private int chs;
	/**
	 * Passed to VlcPlayer only when the player is built on the first click. setFullScreen
	 * overwrites it, but it is not read again after that.
	 */
	private int screenSize;
	private boolean tvg_visible;
	private boolean runningVideo;
	private boolean switchChannelFlag;
	/**
	 * When true, initMediaPlayer treats the channel as unavailable and stops playback instead of
	 * switching streams.
	 */
	private boolean duplicate; 
	private boolean prevSDPlayer;
	private int index;
	private Surface s;
	private FrameLayout.LayoutParams parms;
	private SurfaceHolder holder;
	private SurfaceView surfaceView;
	private FrameLayout mSurfaceFrame;
	private String path;
	private String date;
	/* current index childChannel */
	private int currentChildPosition;
	/* current index groupChannel */
	private int currentGroupPosition;
	/**
	 * Row id of the last handled child click, compared against the next click's id to tell a
	 * repeat click from a new one.
	 */
	private long currentChildId;
	private List<ChannelItem> allChannels;
	private List<ChannelItem> group ;
	private ArrayList<String> groupList ;
	private HashMap<String, List<ChannelItem>> dataChannel; 
	/**
	 * Number of children in currentGroupPosition's group. switchChannel uses it as the upper bound
	 * when stepping to the next channel and reloads it whenever the group changes.
	 */
	private int endPosition ;
	/**
	 * Group count captured at click time. It bounds forward moves into the next group.
	 */
	private int endGroupPosition ;
	private ArrayList<String> listCategory;
	private ExpandableListView list;
	private Window window;
	private boolean hwplaying;
	private boolean hwPlayer;
	/**
	 * Starts false and is only ever set to true, in the successful branch of initMediaPlayer.
	 */
	private boolean isSD;
	private Context mContext;
	private iOnTaskCompleted listener;
	private TransparentProgressDialog pDialog;
	private PowerManager.WakeLock mWakeLock;
	private ProgrammAdapter programmAdapter;
	private ProgrammTask programmTask;
	private ListView programmList;
	private ParseTask parseTask;
	private boolean isTegra3;
	private VlcPlayer vlcPlayer;
	private boolean checkJNI_interface;
	private boolean vitpl;

	private boolean visiblePanel;
	private Bitmap channelIcon = null;
	/**
	 * The single-space start values never equal a real title, so the first duplicate check is
	 * false unless a title is exactly one space.
	 */
	private String preGroupTitle = " ";
	private String preNameChannel = " ";
	private ImageView imgLogo;
	private boolean currentTVG;
	/**
	 * Channel titles are matched exactly after trimming, and only when the group title is one of
	 * the two literals checked in checkChannelForCrop.
	 */
	private String[] cropChannel = {"Первый канал", "Россия 1", "НТВ", "5 канал",
			"ТВЦ", "Домашний", "Перец - Новосибирск", "Рен", "Дисней", "Ю-ТВ",
			"СТС"};
	
	/**
	 * Checked on the trimmed title regardless of group, so the full-screen flag can be set for a
	 * channel in any group.
	 */
	private String[] fullScreenChannel = {"ОТР - Новосибирск", "РБК ТВ", "Дождь",
			"Russian Today", "Discovery", "National Geographic Wild",
			"Paramount Comedy", "Nickelodeon", "Fox Life", "XXI",
			"Fox", "Eurosport"};

	private boolean fullScreen;
	private boolean crop;
	private View contentView;
	private SemiClosedSlidingDrawer drawer;
	private RelativeLayout parentLayoutSurface;
	private HeaderTVGData flData;
	private RelativeLayout controllerLayout;
	private HeaderTVGData headerData;
	boolean completePlayback;
	boolean nextPlayer;
	private RelativeLayout flLayout;
	/**
	 * Stays false until the first handled child click. Until then switchChannel does nothing and
	 * returns true.
	 */
	private boolean switchEnabled;
	private boolean first;
	private boolean activityDestroyed;
	/**
	 * Stores 0, 1 or 2 from getAspectRatio.
	 */
	private int aspectRatio;
	private DisplayMetrics displaymetrics;

	/**
	 * Takes no action beyond storing views and defaults. The list gets no listeners and no
	 * playlist is requested until init is called.
	 */
	public ListChannelsConfigure(Context mContext, ExpandableListView list, Window window,
			RelativeLayout controllerLayout, HeaderTVGData headerData, ListView programmList,
			TransparentProgressDialog pDialog, ImageView imgLogo,
			RelativeLayout parentLayoutSurface, RelativeLayout flLayout,
			HeaderTVGData flData, PowerManager.WakeLock mWakeLock,
			boolean tegra3, SemiClosedSlidingDrawer drawer) {

		this.path = "";
		this.currentTVG = true;
		this.chs = 0;
		this.screenSize = 0;
		this.currentChildId = 0;
		this.completePlayback = false;
		this.nextPlayer = true;
		this.hwplaying = false;
		this.vitpl = false;
		this.checkJNI_interface = true;
		this.first = true;
		this.switchEnabled = false;
		this.aspectRatio = 0;
		this.channelClicked = false;
		this.visiblePanel = false;

		this.list = list;
		this.window = window;
		this.isTegra3 = tegra3;
		this.mContext = mContext;
		this.pDialog = pDialog;
		this.contentView = window.getDecorView().findViewById(
				android.R.id.content);
		this.programmList = programmList;
		this.headerData = headerData;
		this.controllerLayout = controllerLayout;
		this.imgLogo = imgLogo;
		this.drawer = drawer;
		this.parentLayoutSurface = parentLayoutSurface;
		this.flData = flData;
		this.tvg_visible = false;
		this.runningVideo = false;
		this.mWakeLock = mWakeLock;
		this.displaymetrics = new DisplayMetrics();
		// Reads the display size directly, so it does not depend on displaymetrics being filled on
		// the next line.
		this.aspectRatio = getAspectRatio();
		window.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		this.flLayout = flLayout;
		this.prevSDPlayer = true;
	}

	/**
	 * Must run before any click or savePath, because it sets pref, listener and parseTask, and the
	 * click handler blocks on parseTask.
	 */
	public void init() {
		this.switchChannelFlag = false;

		pref = mContext.getSharedPreferences("config_file",
				Activity.MODE_PRIVATE); // 0 - for private mode

		Calendar c = Calendar.getInstance();
		list.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		list.setGroupIndicator(null);
		// Builds the date as day.month.year with no zero padding. Calendar months are 0-based,
		// hence the +1. The same string goes to ParseTask and ProgrammTask.
		this.date = c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1) + "."
				+ (c.get(Calendar.YEAR) + "");

        // Dismisses the progress dialog once parsing ends. The finally block drops the reference
        // even if dismiss throws, so the dialog is never dismissed twice through this field.
        listener = new iOnTaskCompleted(){
			@Override
			public void onTaskCompleted() {
				try {
					if (pDialog != null && pDialog.isShowing()) {
						try {
							pDialog.dismiss();
						} catch (Exception ex) {
							Log.w(TAG, ex.toString());
						}
					}
				} catch ( @SuppressWarnings("unused") IllegalArgumentException ex) {
				} catch ( @SuppressWarnings("unused") Exception ex) {
				} finally {
					pDialog = null;
				}
			}
		};
		parseTask = new ParseTask(window, mContext, list, date,listener, imgLogo, pDialog);
		// The playlist address comes from a string resource. The task's result is later read with
		// get() in the click handler.
		parseTask.execute(mContext.getResources().getString(R.string.server_link));
		configureListeners();

	}

	/**
	 * Buckets the width-to-height ratio. For example, 1024x768 gives 1.33 and returns 2, 1280x800
	 * gives 1.6 and returns 0, and 1920x1080 gives 1.78 and returns 1.
	 */
	@SuppressLint("NewApi")
	private int getAspectRatio(){
		int aspectRatio = 0;
		Display display = window.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		float aspect = (float) size.x / size.y;
		String aspStr = "";

		if ( aspect < 1.5f ){ 
			aspectRatio = 2;
		} else if (aspect >= 1.5f && aspect <= 1.71f){ 
			aspectRatio = 0;
		} else if ( aspect > 1.71f ){
			aspectRatio = 1;
		} else {
			Log.d("checkwid", "ww = " + size.x + "  h= " + size.y + " " + aspStr + "aspect = " + aspect);
		}
		return aspectRatio;
	}


	/**
	 * The flag is cleared again just before initMediaPlayer runs on a click or switch.
	 */
	public void destroyedActivity() {
		this.activityDestroyed = true;
	}

	/**
	 * Does nothing before the first child click, because vlcPlayer is created there.
	 */
	public void stopPlayback() {
		if (vlcPlayer != null) {
			vlcPlayer.stop();
		}
	}

	public void startPlay() {
		if (vlcPlayer != null) {
			vlcPlayer.resumePlay();
		}
	}



	/**
	 * Both group listeners return at once until a child has been clicked, so they only repaint the
	 * checked row for a known current channel.
	 */
	private void configureListeners() {
		list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				if (!channelClicked) return;
				if (!list.isGroupExpanded(currentGroupPosition)) { 
					updateActiveChannelColor(false, currentChildPosition);
				} else{  
					updateActiveChannelColor(true, 0);
				}
			}
		});

		list.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){
			@Override
			public void onGroupCollapse(int groupPosition) {
				if (!channelClicked) return;
				// Collapsing some other group re-checks the current row, because collapsing shifts
				// flat positions. Collapsing the current group instead clears its check.
				if (currentGroupPosition != groupPosition) {
					updateActiveChannelColor(true, 0);
				} else if (currentGroupPosition == groupPosition) {
					Log.d(TAG,"groupCollapseListener = " + groupPosition);
					updateActiveChannelColor(false, groupPosition);
				}
			}
		});

		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
			                            int groupPosition, int childPosition, long id) {
				ChannelItem channelItem = null;

				// The player is built only once, on the first click. tvg_visible is never reset in
				// this class, so later clicks reuse it.
				if (!tvg_visible) {
					tvg_visible = true;
					vlcPlayer = new VlcPlayer(mContext, window, parentLayoutSurface,
							screenSize, crop, fullScreen, flLayout);
					vlcPlayer.start();
					parentLayoutSurface.setBackgroundDrawable(mContext.getResources().getDrawable(ru.sibset.android.liketv.sd.R.drawable.bg_black_solid));
				}

				if (programmAdapter != null) programmAdapter = null;

				// A click is handled only on the first click (channelClicked still false), on a new
				// child id, or when exactly one of the group or child position changes. Clicking
				// the child that is already current falls through and does nothing.
				if (id != currentChildId || !channelClicked
						|| (currentGroupPosition == groupPosition && currentChildPosition != childPosition)
						|| (currentGroupPosition != groupPosition && currentChildPosition == childPosition)) {

					currentChildId = id;

					String title = null;
					String urlStr = null;
					List<ProgrammItem> tempLv = null;
					PlaylistParser plValue = null;
					channelClicked = true;

					if (parentLayoutSurface.getVisibility() != View.VISIBLE){
						parentLayoutSurface.setVisibility(View.VISIBLE);
					}

					// get() blocks the UI thread until ParseTask finishes. On interruption or
					// failure plValue stays null and the code skips to the controller and path
					// steps with a null URL.
					try {
						plValue = parseTask.get();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e1) {
						e1.printStackTrace();
					}

					if (plValue != null) {
						allChannels = plValue.getAllChannel();
						Log.d("test", String.valueOf(allChannels.size()));
						// Looks up the channel through the category name at groupPosition, which
						// assumes the adapter's group order matches getCategoryList().
						channelItem = plValue.getListHash()
								.get(plValue.getCategoryList().get(groupPosition))
								.get(childPosition);

						title = channelItem.getTitle();
						dataChannel = plValue.getListHash();
						groupList = plValue.getCategoryList();
						group = plValue.getListHash().get(plValue.getCategoryList().get(groupPosition));
						currentChildPosition = childPosition;
						currentGroupPosition = groupPosition;
						endPosition = plValue.getListHash()
								.get(plValue.getCategoryList().get(groupPosition)).size();
						endGroupPosition = groupList.size();
						visiblePanel = true;
						channelIcon =  channelItem.getImage();
						listCategory = plValue.getCategoryList();

						changeHeaderTVGProgramm(channelItem.getImage(), channelItem.getListProgramm(), channelItem.getTitle(),
								isSaveJS(channelItem) , groupPosition, childPosition, parent, plValue.getListHash(), listCategory, channelItem); // set programm
						tempLv = channelItem.getListProgramm();

						programmAdapter = new ProgrammAdapter(tempLv, mContext, title, currentTVG);
						programmList.setAdapter(programmAdapter);
						updateActiveChannelColor(true,0);
						urlStr = channelItem.getUrl();

						// This runs before preGroupTitle and preNameChannel are overwritten, so it
						// compares the new channel against the previous one.
						checkDuplicateChannel(channelItem.getGroupTitle(), channelItem.getTitle().trim());
						preGroupTitle = channelItem.getGroupTitle();
						preNameChannel = channelItem.getTitle();

						checkChannelForCrop(channelItem.getGroupTitle().trim(), channelItem.getTitle().trim());
						checkChannelFullScreen(channelItem.getTitle().trim());

						// The channel goes to the hardware branch only when its group title
						// exactly equals this literal. Any other group goes to initMediaPlayer.
						if (channelItem.getGroupTitle().equals("HD каналы")){
							hwPlayer = true;
						} else {
							hwPlayer = false;
						}
						// Hides the overlay panel on every click. initMediaPlayer shows it again
						// in both of its branches.
						if (flLayout.getVisibility() == View.VISIBLE) flLayout.setVisibility(View.GONE);
					}

					controllerLayout.setVisibility(View.VISIBLE);
					Log.d("check", String.valueOf(urlStr));
					path = urlStr;

					// Clearing runningVideo here makes the runningVideo term in initMediaPlayer's
					// failure test false for click-started streams.
					if (runningVideo) runningVideo = false;
					switchChannelFlag = true; 
					if (!switchEnabled) switchEnabled = true;

					Log.d("check_hw", "choise players clickListener");

					// isSD becomes true after the first successful initMediaPlayer. From then on,
					// HD channels opened by click also go through initMediaPlayer.
					if (hwPlayer && !isSD){
						if(isTegra3) {
							Log.d(TAG, "start tegrahw from onclick");
							startTegra3Stream();
						} else {
							Log.d(TAG, "start vlchw from onclick");
							startHwStream();
						}
					} else {
						activityDestroyed = false;
						initMediaPlayer();
					}

					return false;
				}
				return false;
			}
		});
	}

	private void startTegra3Stream() {
	}

	private void startHwStream() {
		Log.d(TAG, "startHwStream()");
	}

	/**
	 * Requires init to have set pref. It saves the URL and both positions synchronously with
	 * commit().
	 */
	public void savePath(){
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("lock_key", true);
		editor.putString("last_channel", path);
		editor.putInt("group_pos", currentGroupPosition);
		editor.putInt("child_pos", currentChildPosition);
		editor.commit(); // commit changes
	}

	private void stopHWStream() {
		System.gc();
	}

	@SuppressLint("NewApi")
	private void initMediaPlayer() {
		HttpURLConnection connection = null;
		int code = 0;
		try {
			// The HEAD probe runs synchronously on the calling thread, which is the click handler
			// or switchChannel, so a server that does not answer times out as a failed probe. The
			// connection is always released in finally.
			URL u = new URL(path);
			connection = (HttpURLConnection) u.openConnection();
			connection.setConnectTimeout(PROBE_TIMEOUT_MS);
			connection.setReadTimeout(PROBE_TIMEOUT_MS);
			connection.setRequestMethod("HEAD");
			code = connection.getResponseCode();

			Log.e("checkURL", String.valueOf(code));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  finally {
			if (connection != null){
				connection.disconnect();
			}
		}

		// code stays 0 when the probe throws, so an unreachable host counts as unavailable, like
		// any status other than 200, for example 404 or 403. checkJNI_interface is set true in the
		// constructor and never changed in this class, so duplicate and the status code decide the
		// branch.
		if ((runningVideo && !checkJNI_interface) || duplicate || code != 200) {
			flData.getNameTVGHeader().setText("Канал недоступен");
			flLayout.setVisibility(View.VISIBLE);
			
			if (vlcPlayer != null) {
				Log.d(TAG, "lcc suspend()");
				stopPlayback();
			}
		} else {

			Log.d(TAG, "initMediaPlayer");
			
			// The panel is shown in both branches. Here it carries the header data already filled
			// by changeHeaderTVGProgramm.
			flLayout.setVisibility(View.VISIBLE);
			// This has no null check. It relies on the first child click having created vlcPlayer,
			// and switchChannel only gets here after that click has set switchEnabled.
			vlcPlayer.stop();

			// These flags record that this path started playback. hwplaying false makes stopPlayer
			// use stopPlayback.
			isSD = true;
			hwplaying = false;
			checkConnect = true;
			prePath = path;

			Log.d(TAG, "startHwStream() hwvlc start");
			if (drawer.isOpened()) drawer.close();

			// crop must be set before changeChannel, so checkChannelForCrop has to run earlier in
			// the caller.
			vlcPlayer.setCrop(crop);

			vlcPlayer.changeChannel(path);
		}
	}

	private void computeSurfaceLayout() {
		parms = new FrameLayout.LayoutParams(displaymetrics.widthPixels, displaymetrics.heightPixels);
		parms.gravity = Gravity.CENTER_HORIZONTAL;
	}

	public boolean getTVGState() {
		return this.tvg_visible;
	}

	public boolean getTypeVideo() {
		return this.hwplaying;
	}

	/**
	 * duplicate is true only when the stored previous group title equals the current channel name
	 * and the stored previous channel name equals the current group title. Otherwise it is false.
	 */
	private void checkDuplicateChannel(String groupTitle, String nameCurrentChannel) {
		if (this.preGroupTitle.equals(nameCurrentChannel) &&
				this.preNameChannel.equals(groupTitle)) 
			this.duplicate = true;
		else this.duplicate = false;
	}

	/**
	 * Scans the list and returns on the first exact match, leaving crop true and skipping the log.
	 * If nothing matches, the last mismatch leaves it false.
	 */
	private void checkChannelForCrop(String channelGroup, String nameCurrentChannel) {
		if (channelGroup.equals("Эфирные") || channelGroup.equals("Избранное")) {
			for (int i = 0; i < this.cropChannel.length; i++){
				if (nameCurrentChannel.equals(this.cropChannel[i])) {
					this.crop =  true;
					return;
				} else this.crop = false;
			}
		} else { 
			this.crop = false;
		}
		Log.d("checkcrop", " crop " + this.crop);
	}

	/**
	 * With itemChecked true it checks the flat row of the current group and child. With false it
	 * resolves the row from groupPos and currentChildPosition.
	 */
	private void updateActiveChannelColor(boolean itemChecked, int groupPos) {
		if (list != null) {
			int oldIndex = index;
			try {
				if (itemChecked) {
					index = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(currentGroupPosition, currentChildPosition));
					list.setItemChecked(index, true);
				} else {
					index = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPos, currentChildPosition));
					Log.d(TAG,"setItemChecked(index, false) index = " + index);
					// Checking and then unchecking the same row leaves it unchecked while still
					// notifying the list of the change.
					list.setItemChecked(index, true);
					list.setItemChecked(index, false);
				}
			} catch ( NullPointerException e0) {
				// If the lookup throws, only the previously checked row is cleared.
				list.setItemChecked(oldIndex, false);
			}
		}
	}

	/**
	 * Requires mContext to be an Activity. The result is the diagonal in inches. For example,
	 * 1280x800 at 213 dpi gives 6.01 and 3.76, so sqrt(36.1 + 14.1) ≈ 7.09.
	 */
	private double getScreenInches(){
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dens = dm.densityDpi;
		double wi = (double) width / (double) dens;
		double hi = (double) height / (double) dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);
		return screenInches;
	}

	/**
	 * Fills the main and floating headers from the first programme item, which is treated as the
	 * one airing now. Time and title are skipped when the list is null or empty, but the logo,
	 * name and favourite icon are always updated.
	 */
	private void changeHeaderTVGProgramm(Bitmap image, List<ProgrammItem> listProgramm, String ch,
	                                     boolean fav, final int groupPos,
	                                     final int childPos, final ExpandableListView list, 
	                                     final HashMap<String, List<ChannelItem>> mapData, final List<String> hData, 
	                                     final ChannelItem chItem) {
		if (listProgramm != null && listProgramm.size() > 0) {
			double inch = getScreenInches();
			int width=window.getWindowManager().getDefaultDisplay().getWidth();
			Log.d("checkwidth", String.valueOf(width));
			int lengthTextLine;

			// Widths exactly 1300, 801 or 600 fall to the final else, which uses 14 and leaves the
			// header text size unchanged.
			if (width > 1300) {
				lengthTextLine = 14;
			} else if (width < 1300 && width > 801) {
				setHeaderSize(14);
				lengthTextLine = 30;
			} else if (width < 801 && width > 600) {
				setHeaderSize(10);
				lengthTextLine = 14;
			} else if (width < 600) {
				lengthTextLine = 18;
				setHeaderSize(8);
			} else {
				lengthTextLine = 14;
			}
			Log.d(TAG,  " device inch = " + inch );
			ch = ch.trim();

			ProgrammItem currentTVGProgrammItem = listProgramm.get(0);
			headerData.getNameTVGHeader().setSingleLine();
			headerData.getNameChannelHeader().setSingleLine();
			headerData.getStartTimeHeader().setText(currentTVGProgrammItem.getTimeStr());
			this.flData.getStartTimeHeader().setText(currentTVGProgrammItem.getTimeStr());
			headerData.getEndTimeHeader().setText(currentTVGProgrammItem.getEndTime());
			this.flData.getEndTimeHeader().setText(currentTVGProgrammItem.getEndTime());
			String nameTVGChannel = currentTVGProgrammItem.getName();

			// small screens get a shorter channel name and programme title
			if (inch < 5) { 
				// Shortens names under 5 inches. "Alpha Beta Gamma" (over 9 characters, three
				// words) becomes "Alpha Beta", and "Alphabetic Beta" becomes "Alphabetic". Names
				// of 9 characters or fewer are kept.
				if (ch.contains(" ") && ch.length() > 9) {
					String resCh[] = ch.split(" "); 
					if (resCh.length > 2) {
						ch = resCh[0];
						ch = ch + " " + resCh[1];
					} else {
						ch = resCh[0];
					}
				}
				if (nameTVGChannel.length() > lengthTextLine) {
					// The expression reduces to substring(0, lengthTextLine). On a 7-inch screen
					// 1000 px wide the limit is 36, so a 40-character title becomes 36 characters
					// plus "...".
					nameTVGChannel = nameTVGChannel.substring(0, nameTVGChannel.length() - ( nameTVGChannel.length() - lengthTextLine));
					nameTVGChannel = nameTVGChannel + "...";
				}
			} else {
				// Larger screens allow 6 more characters. With width 700 the limit is 20, so a
				// 25-character title becomes its first 20 characters plus "...".
				if (nameTVGChannel.length() > lengthTextLine + 6) {
					nameTVGChannel = nameTVGChannel.substring(0, nameTVGChannel.length() - ( nameTVGChannel.length() - (lengthTextLine + 6)));
					nameTVGChannel = nameTVGChannel + "...";
				}
			}

			headerData.getNameTVGHeader().setText(nameTVGChannel);
			flData.getNameTVGHeader().setText(nameTVGChannel);
		}

		headerData.getLogoChannel().setImageBitmap(image);
		flData.getLogoChannel().setImageBitmap(image);

		headerData.getNameChannelHeader().setText(ch);
		
		String flTVGtext;
		// The floating panel always cuts the channel name to 10 characters, with no ellipsis.
		if (ch.length() > 10 ) flTVGtext = ch.substring(0, 10);
		else {
			flTVGtext = ch;
		}
		flData.getNameChannelHeader().setText(flTVGtext);

		changeFavImage(fav);

		// Replaces the previous listener on each call. The captured item and positions are those
		// of the channel shown now, and after Favorites runs the icon is re-read from storage.
		headerData.getFavHeader().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Favorites favorites = new Favorites(mContext, hData, mapData, list, chItem, groupPos, childPos, allChannels);
				favorites.favoriteAction();
				changeFavImage(isSaveJS(chItem));
			}   
		});

	}


	/**
	 * Reads a JSON array of strings under "key" in the default preferences. The field before the
	 * first ';' of each entry is compared with the programme ID. Missing data gives "[]" and
	 * false, and a parse error leaves the flag as found so far.
	 */
	private boolean isSaveJS(ChannelItem item) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		JSONArray categoryStorage;
		boolean isSaveFlag = false;
		try {
			String offerstring = prefs.getString("key", "[]");
			categoryStorage = new JSONArray(offerstring);

			for(int i = 0; i < categoryStorage.length(); i++){
				String offerArr [] = categoryStorage.getString(i).split(";");
				if (offerArr[0].equals(item.getProgrammID())) isSaveFlag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		return isSaveFlag;
	}



	private void changeFavImage(boolean f){
		if (f) {
			headerData.getFavHeader().setImageDrawable(mContext.getResources().getDrawable(ru.sibset.android.liketv.sd.R.drawable.icon_favorite_active));
		} else {
			headerData.getFavHeader().setImageDrawable(mContext.getResources().getDrawable(ru.sibset.android.liketv.sd.R.drawable.icon_favorite));
		}
	}

	/**
	 * Has no null check, so it needs the player that the first child click creates.
	 */
	public void setVoutOpenGl(boolean typeMode){
		Log.d("checkmode", String.valueOf(typeMode));
		vlcPlayer.setVoutMode(typeMode);
	}


	@Override
	public void onConnectionFalse() {
		Log.d(TAG, "no connection !");
	}

	/**
	 * Always returns true. Before the first click it changes nothing. At the first child of the
	 * first group, a previous-channel request keeps the position and replays the same channel.
	 */
	public boolean switchChannel(final boolean nextPrev) {
		boolean nextStop = true;
		// This is true when the current item is the last child of the last group. In that case no
		// next channel is started: the method returns at the nextStop check after expanding the
		// group. A previous channel is still started.
		if ( currentGroupPosition == list.getExpandableListAdapter().getGroupCount() - 1 && currentChildPosition == list.getExpandableListAdapter().getChildrenCount(currentGroupPosition) - 1) {
			Log.d(TAG, "end exp list channels");
			nextStop = false;
		}

		if (switchEnabled) {
			if (nextPrev && nextStop) {
				// Example: in a group of 5 at child 4, next moves to child 0 of the following
				// group, and endPosition becomes that group's size.
				if (currentChildPosition < endPosition - 1) {
					currentChildPosition = currentChildPosition + 1;
				} else if (currentChildPosition == endPosition - 1 && currentGroupPosition < endGroupPosition) {
					currentChildPosition = 0;
					currentGroupPosition = currentGroupPosition + 1;
					endPosition = dataChannel.get(groupList.get(currentGroupPosition)).size();
				} 
			} else if (!nextPrev){
				if (currentChildPosition > 0){
					currentChildPosition = currentChildPosition - 1;
				} else if (currentChildPosition == 0 && currentGroupPosition > 0) {
					Log.d("check", "borderline next group ");
					currentGroupPosition = currentGroupPosition - 1;

					endPosition = dataChannel.get(groupList.get(currentGroupPosition)).size();
					currentChildPosition = endPosition - 1;
				}
			}
			// The target group is expanded so that the flat position computed below points at a
			// visible row.
			if (!list.isGroupExpanded(currentGroupPosition)) list.expandGroup(currentGroupPosition);

			// At the list end nothing was moved, so playback continues, but the last group is
			// still expanded.
			if (!nextStop && nextPrev) return true;
			
			ChannelItem channelItem  = dataChannel.get(groupList.get(currentGroupPosition)).get(currentChildPosition);
			path = channelItem.getUrl();
			checkDuplicateChannel(channelItem.getGroupTitle(), channelItem.getTitle().trim());
			preGroupTitle =  channelItem.getGroupTitle();
			preNameChannel = channelItem.getTitle();
			checkChannelForCrop(channelItem.getGroupTitle().trim(), channelItem.getTitle().trim());
			checkChannelFullScreen(channelItem.getTitle().trim());

			if (channelItem.getGroupTitle().equals("HD каналы")){
				hwPlayer = true;
			} else {
				hwPlayer = false;
			}

			// This local shadows the index field, so updateActiveChannelColor's stored index is
			// not updated by switching.
			final int index = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(currentGroupPosition, currentChildPosition));    

			list.setItemChecked(index, true);

			changeHeaderTVGProgramm(channelItem.getImage(), channelItem.getListProgramm(), channelItem.getTitle(), isSaveJS(channelItem), currentGroupPosition,
					currentChildPosition , list, dataChannel, listCategory, channelItem); // set programm

			Log.d(TAG, "current date =  " + date);
			// Unlike a click, a switch reloads the programme list through ProgrammTask with the
			// channel's programme query string.
			programmTask = new ProgrammTask(mContext, programmList, channelItem.getListProgramm(), date);

			final String queryJSON = channelItem.getProgrammListStr();
			programmTask.execute(queryJSON);

			// The flag is true only for the span of the start call, then it is reset.
			switchChannelFlag = true;
			if (hwPlayer) {
				if(isTegra3) {
					startTegra3Stream();
				} else {
					startHwStream();
				}
			} else {
				activityDestroyed = false;
				initMediaPlayer();
			}
			switchChannelFlag = false;

			return true;
		} 
		return true;
	}

	/**
	 * Sets fullScreen to true on the first exact match and stops the scan. With no match it ends
	 * false.
	 */
	private void checkChannelFullScreen(String trim) {
		for (int i = 0; i < fullScreenChannel.length; i++) {
			if (trim.equals(fullScreenChannel[i])) {
				fullScreen = true;
				break;
			} else fullScreen = false;
		}
	}

	private void setHeaderSize(int i) {
		headerData.getStartTimeHeader().setTextSize(i);
		headerData.getEndTimeHeader().setTextSize(i);
		headerData.getNameChannelHeader().setTextSize(i);
		headerData.getNameTVGHeader().setTextSize(i);
		headerData.getTild().setTextSize(i);
	}

	public void suspendDestroy() {
		if (vlcPlayer != null) {
			stopPlayback();
		}
	}

	public void setFullScreen() {
		if (vlcPlayer != null) {
			// Stores the player's returned size code. Before the first click vlcPlayer is null and
			// nothing changes.
			screenSize = vlcPlayer.setChangeScreen();
		}
	}

	public void stopPlayer() {
		// hwplaying selects between the two stop paths. It is false after construction and after
		// every initMediaPlayer start.
		if (getTypeVideo()) {
			stopHWStream();
		} else if (vlcPlayer != null) {
			Log.d(TAG, "stopPlayer()");
			stopPlayback();
		}
	}

	private class StreamStatusTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... as) {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(path);
			HttpResponse res = null;
			try {
				res = client.execute(httpGet);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(res.getStatusLine().getStatusCode() == 404) {
				return -1;
			} else return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}
	}
}
