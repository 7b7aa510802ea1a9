/*
 * Runs the full-screen TV playback screen. On creation it blocks on a server reachability check
 * and, only if that passes, builds the wake lock, views, popup menu, program drawer, gesture
 * handling and brightness control, then hands the playback views to ListChannelsConfigure, which
 * starts play in onResume and stops it in onPause and onStop. Touches on the main layout are read
 * as gestures: horizontal swipes switch channel, a double tap toggles full screen, a confirmed
 * single tap shows or hides the channel list, and vertical drags on the right part of the screen
 * move the brightness bar. Boolean fields shared by these callbacks and short delayed threads
 * decide whether a tap still toggles the list after a swipe or drag. Brightness is kept as a step
 * from 0 to 15 in the config_file preferences and handed back to the system in onDestroy.
 */
package com.bitbucket.solratix.iptvsd.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitbucket.solratix.iptvsd.async.AdTask;
import com.bitbucket.solratix.iptvsd.async.CheckTask;
import com.bitbucket.solratix.iptvsd.data.HeaderTVGData;
import com.bitbucket.solratix.iptvsd.interfaces.iTid;
import com.bitbucket.solratix.iptvsd.piece.ListChannelsConfigure;
import com.bitbucket.solratix.iptvsd.utils.OnSwipeTouchListener;
import com.bitbucket.solratix.iptvsd.utils.TransparentProgressDialog;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.tokaracamara.android.verticalslidevar.VerticalSeekBar;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.sibset.android.liketv.sd.R;

import se.smartrefill.view.SemiClosedSlidingDrawer;

/**
 * Acts as its own drawer listener: opening the program drawer sets brightBlock, so brightness
 * changes are ignored, and hides the menu button; closing clears brightBlock and shows the button
 * again. The iTid hook only logs the calling thread's priority.
 */
@SuppressLint("NewApi") public class MediaPlayerActivity extends FragmentActivity
		implements SemiClosedSlidingDrawer.OnDrawerOpenListener, SemiClosedSlidingDrawer.OnDrawerCloseListener, iTid {
	private static final String TAG = "MediaPlayerActivity";
	/** The UI thread waits no longer for the server check; past it the check counts as failed. */
	private static final int CHECK_TIMEOUT_SECONDS = 4;
	private ImageView logoChannel, favHeader, adLogo, flIcon;
	private ImageView headerArrow, brightImg;
	private SemiClosedSlidingDrawer drawer;
	private TextView endTimeHeader, nameTVGHeader, tild, startTimeHeader, nameChannelHeader;
	private ImageButton buttonMenu;
	private ListChannelsConfigure lcc;
	private ExpandableListView channelsLv;
	private RelativeLayout sLayout, controllerLayout, flLayout;
	private TextView flEndTime, flStartTime, flNameTVG, flNameCh;
	private int heightScreen, widthScreen, brightOldValue;
	private Animation animFade, animRise, brightBarFade;
	private RelativeLayout mainLayout, brightLayout;
	private ListView programmList;
	private TransparentProgressDialog pd;
	private float currentBright, tapBrightStart, tapStartX;
	private WindowManager.LayoutParams lp;
	private VerticalSeekBar brightBar;
	/**
	 * upBright is set on finger lift and cleared on finger down, so the brightness callbacks can
	 * tell whether the finger is still on the screen.
	 */
	private boolean brightOn = false,  visiblePanel = false, invis_flag = false, upBright;
	/**
	 * tapFlag gates tapMPlayer. Swipes and brightness changes clear it, and setSleep sets it again
	 * 300 ms later, so a tap that arrives as part of a swipe or drag does not toggle the channel
	 * list. checkMotion is false during a right-side move until the move counts as a brightness
	 * drag.
	 */
	private boolean tapFlag = true, cancelNoWIFI = false, checkMotion = true, fwl = true;
	private LinearLayout channelLayout, handleLayout;
	private Animation bPanelFade, bPanelRise;
	private boolean doubleTapBool, isAltHW;
	private BroadcastReceiver br;
	private Context wrapper;
	float diffY = 0;
	boolean completePlayback = false;
	private PowerManager.WakeLock mWakeLock = null;
	private PopupMenu popupMenu;
	/**
	 * enableBright stays true once a drag has passed the movement thresholds, so later moves in
	 * the same gesture keep adjusting without re-checking them. blockList, once set by the seek
	 * bar, stops onTouchEvent from toggling the list.
	 */
	private boolean blockList = false, brightFlag = false, enableBright = false;
	private SharedPreferences preferences;
	private String date;
	private boolean checked_gl = true;
	/**
	 * True while the drawer is open; onProgressChanged then skips showing, hiding and applying
	 * brightness.
	 */
	private boolean brightBlock = false;

	private static Method setSystemUiVisibilityMethod;
	private boolean successInit = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		Log.d("checkactivity", "start main activity");
		setContentView(R.layout.mediaplayer_activity);
		hideSystemUi(getWindow().getDecorView());
		checkTegra3();
		// Must be loaded before init, because configureBrightController reads the saved brightness
		// step from it.
		preferences = getSharedPreferences("config_file", MODE_PRIVATE);

		// checkConnect blocks until CheckTask finishes or times out. When the check fails it has
		// already started NoWIFIActivity and called finish(), so init() is skipped and lcc stays
		// unset.
		if (checkConnect() && !successInit) {
			init();
		}
	}

	@SuppressLint("NewApi")
	private void init() {
		// Permits every operation on the UI thread, including network access from code that runs
		// there.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A full wake lock keeps the screen on during playback. It is also passed to
		// ListChannelsConfigure, which can use it from there.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				MediaPlayerActivity.class.getName());
		if ((mWakeLock != null) && (!mWakeLock.isHeld())) {
			mWakeLock.acquire();
		}

		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};

		IntentFilter intFilt = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(br, intFilt);

		// Runs before linkXml; it looks up its own seek bar and image, and reads the screen size
		// later used by the gesture thresholds.
		configureBrightController();

		wrapper = new ContextThemeWrapper(this, R.style.Theme_Blue_popup);

		pd = new TransparentProgressDialog(this, R.drawable.progress_default_icon);
		pd.show();

		// Must precede the popup menu, which anchors to buttonMenu, and the drawer listener setup,
		// because both views are looked up here.
		linkXml();

		// настройка всплывающего меню из верхнего right corner
		popupMenu = new PopupMenu(wrapper, buttonMenu);
		popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean res = true;

				switch (item.getItemId()) {

				case R.id.opengl_menu:
					Log.d("checkmode", "item.isChecked()" + item.isChecked());
					// Flips the check mark by hand; PopupMenu does not toggle checkable items by
					// itself. The new state is passed on to playback, and the result is true only
					// for this item.
					if (item.isChecked())
						item.setChecked(false);
					else
						item.setChecked(true);
					lcc.setVoutOpenGl(item.isChecked());
					break;

				default:

					res = false;
					break;

				}
				return res;
			}
		});

		popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {
			}
		});

		drawer.setOnDrawerOpenListener(this);
		drawer.setOnDrawerCloseListener(this);

		drawer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// Opening and then closing at once leaves the drawer in its closed state before playback
		// starts.
		drawer.open();
		drawer.close();

		animFade = AnimationUtils.loadAnimation(this, R.anim.list_anim_fade);
		animRise = AnimationUtils.loadAnimation(this, R.anim.list_anim_rise);

		setListenPopupButton();

		brightBarFade = AnimationUtils.loadAnimation(this, R.anim.bright_bar_fade);
		bPanelFade = AnimationUtils.loadAnimation(this, R.anim.bottom_panel_fade);
		bPanelRise = AnimationUtils.loadAnimation(this, R.anim.bottom_panel_rise);

		channelsLv = findViewById(R.id.channelList);

		// Collects the program header views so ListChannelsConfigure can fill them for the current
		// channel. The second holder does the same for the flash overlay, and both share the tild
		// view.
		HeaderTVGData htvgd = new HeaderTVGData();
		htvgd.setEndTimeHeader(endTimeHeader);
		htvgd.setFavHeader(favHeader);
		htvgd.setHeaderArrow(headerArrow);
		htvgd.setLogoChannel(logoChannel);
		htvgd.setNameChannelHeader(nameChannelHeader);
		htvgd.setNameTVGHeader(nameTVGHeader);
		htvgd.setStartTimeHeader(startTimeHeader);
		htvgd.setTild(tild);

		HeaderTVGData flashTVG = new HeaderTVGData();
		flashTVG.setLogoChannel(flIcon);
		flashTVG.setEndTimeHeader(flEndTime);
		flashTVG.setStartTimeHeader(flStartTime);
		flashTVG.setNameChannelHeader(flNameCh);
		flashTVG.setNameTVGHeader(flNameTVG);
		flashTVG.setTild(tild);

		// на выполнение Ad
		final AdTask adTask = new AdTask(this, adLogo);
		adTask.execute(getResources().getString(R.string.admob_link));

		// обработчик жестов на экране
		mainLayout.setOnTouchListener(new OnSwipeTouchListener() {
			@Override
			public void onDownTap(float valY, float x) {
				super.onDownTap(valY, x);
				upBright = false;
				tapBrightStart = valY;
				tapStartX = x;
				doubleTapBool = false;
				Log.d(TAG, "gesture onDown tap start= " + valY);
			}

			@Override
			public void onActionMove(MotionEvent event) {
				// Integer percentages of the screen size. For a width of 1280: 1280 / 100 = 12,
				// and 12 * 40 = 480, so only moves with x above 800, the right part of the screen,
				// touch brightness.
				int domainBrightTouch = widthScreen - widthScreen / 100 * 40;
				checkMotion = false;

				// Scales finger travel to seek bar units: a 50 px drag changes progress by 10.
				float dragScale = 0.2f;

				if (event.getX() > domainBrightTouch) {

					// For a 720 px height, 720 / 100 * 5 = 35 px of vertical travel is needed,
					// with under 36 px of sideways drift at a width of 1280, before a drag starts
					// changing brightness.
					float heightBorderline = heightScreen / 100 * 5;
					float widthBorderline = widthScreen / 100 * 3;

					float currentProgress = brightBar.getProgress();

					// Moving up (smaller y) raises progress and moving down lowers it, each by the
					// distance from tapBrightStart scaled by dragScale.
					if ((tapBrightStart > event.getY()) && (currentProgress >= 0)) {
						currentProgress += (tapBrightStart - event.getY()) * dragScale;
						if (currentProgress < 0)
							currentProgress = 0;
					} else if ((tapBrightStart < event.getY()) && ((currentProgress < 100))) {
						currentProgress -= (event.getY() - tapBrightStart) * dragScale;
						if (currentProgress > 70)
							currentProgress = 70;
					}

					if ((Math.abs(tapBrightStart - event.getY()) > heightBorderline
							&& Math.abs(tapStartX - event.getX()) < widthBorderline) || enableBright) {
						// Re-bases the start point so the next move adds only its own travel
						// instead of the whole distance again.
						tapBrightStart = event.getY();
						brightBar.setProgress((int) currentProgress, true);
						enableBright = true;
						checkMotion = true;
					}
				}
			}

			@Override
			public void singleTapConfirmed() {
				tapMPlayer();
			}

			@Override
			public void doubleTap() {
				Log.d(TAG, "iptv sd double tap");
				doubleTapBool = true;
				lcc.setFullScreen();
			}

			@Override
			public void onTapUp() {
				Log.d(TAG, "onTapUp = ");
				upBright = true;
			}

			@Override
			public void onSwipeRight() {
				// Clearing tapFlag and setting brightFlag for 300 ms, through setSleep, keeps a
				// tap that belongs to this swipe from toggling the list. The brightness UI is
				// hidden at the same time.
				tapFlag = false;
				brightFlag = true;
				brightImg.setVisibility(View.GONE);
				brightBar.setVisibility(View.GONE);
				enableBright = false;
				lcc.switchChannel(false);
				setSleep();
			}

			@Override
			public void onSwipeLeft() {
				tapFlag = false;
				brightFlag = true;
				brightImg.setVisibility(View.GONE);
				brightBar.setVisibility(View.GONE);
				enableBright = false;
				Log.d("check", "gesture onSwipeLeft");
				lcc.switchChannel(true);
				setSleep();
			}

		});

		// Created last because it needs every view, the progress dialog and the wake lock built
		// above. Its init starts loading the channel list.
		lcc = new ListChannelsConfigure(this, channelsLv, getWindow(), controllerLayout, htvgd,
				programmList, pd, adLogo, sLayout, flLayout, flashTVG, mWakeLock, false, drawer);
		lcc.init();
	}

	@SuppressLint("NewApi")
	public static void hideSystemUi(View view) {
		// Low-profile mode dims the system bars. From ICE_CREAM_SANDWICH on the view method is
		// called directly; earlier versions go through the reflected method in
		// setSystemUiVisibilityMethod. Any exception is only logged.
		int apiVersion = android.os.Build.VERSION.SDK_INT;

		try{
			if(apiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			} else {
				setSystemUiVisibilityMethod.invoke(view, View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
		} catch (Exception e) {
			Log.e (TAG, e.toString());
		}
	}

	/**
	 * Offers two choices: Quit finishes the activity, and the other button opens the system
	 * wireless settings while the activity stays open.
	 */
	private void showAlertDialogMsg(String value) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(value);

		alert.setPositiveButton(getResources().getString(R.string.quit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		alert.setNegativeButton(getResources().getString(R.string.turn_on_wifi),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				});

		alert.show();
	}

	private void linkXml() {
		controllerLayout = findViewById(R.id.controllerLayout);
		// The controller panel starts hidden; tap handling shows it only when
		// ListChannelsConfigure reports the program guide state as on.
		controllerLayout.setVisibility(View.GONE);

		mainLayout = findViewById(R.id.RelativeLayout1);

		sLayout = findViewById(R.id.CenterLayout1);

		flLayout = findViewById(R.id.flash_layout);

		headerArrow = findViewById(R.id.arrow_tvg_btn);
		handleLayout = findViewById(R.id.linear_layout_tvg);
		channelLayout = findViewById(R.id.linearLayout2);
		favHeader = findViewById(R.id.favor_header_img);
		drawer = findViewById(R.id.drawer);
		logoChannel = findViewById(R.id.channel_icon_img);
		startTimeHeader = findViewById(R.id.time_programm_tv_header);
		endTimeHeader = findViewById(R.id.end_time_programm_tv_header);
		tild = findViewById(R.id.tild_tv);
		nameChannelHeader = findViewById(R.id.name_channel_tv_programm_header);
		nameTVGHeader = findViewById(R.id.name_programm_tv_header);

		flIcon = findViewById(R.id.flash_icon);
		flEndTime = findViewById(R.id.fc_end_time_tvg);
		flStartTime = findViewById(R.id.fc_start_time_tvg);
		flNameCh = findViewById(R.id.flash_name_channel);
		flNameTVG = findViewById(R.id.flash_name_tvg);

		buttonMenu = findViewById(R.id.imageButton1);

		programmList = findViewById(R.id.programm_list);

		adLogo = findViewById(R.id.logo_sibset_img);

	}

	private void setListenPopupButton() {
		buttonMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first click only, the menu item's check mark is loaded from the saved
				// opengl preference. After that the menu keeps its own toggled state.
				if (checked_gl) {
					popupMenu.getMenu().findItem(R.id.opengl_menu)
							.setChecked(preferences.getBoolean("opengl", false));
					checked_gl = false;
				}
				showMenu(v);
			}
		});
	}

	@SuppressLint("NewApi")
	private void showMenu(View v) {
		popupMenu.show();
	}

	private void checkTegra3() {
		// Sets isAltHW when the build manufacturer equals this fixed string exactly, case
		// included.
		final String manuf = "Acer";
		if (manuf.equals(android.os.Build.MANUFACTURER)) {
			Log.d("check", "device is acer");
			isAltHW = true;
		} else {
			Log.d("check", "device isn't acer= " + android.os.Build.MANUFACTURER);
			isAltHW = false;
		}
	}

	private boolean checkConnect() {
		boolean result = false;
		// Stays 0 when the task throws, is interrupted or runs past CHECK_TIMEOUT_SECONDS. A 0
		// then falls to the default branch and shows the mobile network message.
		int resultConnection = 0;
		CheckTask checkTask = new CheckTask();
		checkTask.execute(getResources().getString(R.string.server_link));
		try {
			resultConnection = checkTask.get(CHECK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}

		// Only codes above 3 count as success. Code 3 gets its own message; -1 and every other
		// code share the mobile network message.
		if (resultConnection > 3) {
			result = true;
		} else {
			Intent intent = new Intent(getApplicationContext(), NoWIFIActivity.class);

			switch (resultConnection) {
			case -1:
				intent.putExtra("type_err", getResources().getString(R.string.mobile_network));
				break;

			case 3:
				intent.putExtra("type_err", getResources().getString(R.string.internet_no_ss));
				break;

			default:
				intent.putExtra("type_err", getResources().getString(R.string.mobile_network));
			}

			startActivity(intent);
			finish();
			result = false;
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		// Sessions are opened here and closed in onStop, so each visible period is reported once.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@SuppressLint("NewApi")
	private void configureBrightController() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		widthScreen = size.x;
		heightScreen = size.y;

		lp = getWindow().getAttributes();

		// Reads the step stored by changeBright (progress / 5, 0..15) back as progress and maps it
		// as changeBright does. The default step 8 gives progress 40 and a brightness of 0.5.
		int savedProgress = preferences.getInt("bright_value", 8) * 5;
		// Progress maps to brightness as progress / 100 + 0.1, so the full bar range 0..75 gives
		// 0.1..0.85.
		currentBright = (savedProgress / (float) 100) + (float) 0.1;
		lp.screenBrightness = currentBright;
		getWindow().setAttributes(lp);

		brightBar = findViewById(R.id.bright_bar);
		brightImg = findViewById(R.id.bright_img);

		// The highest progress of 75 gives step 75 / 5 = 15, the last brightness image.
		brightBar.setMax(75);
		brightBar.setProgress(savedProgress);

		brightBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "onTouchBright " + event.getAction());

				// Lifting the finger off the bar hides it. If no lift has been recorded on the
				// main layout, the brightness image is hidden too and the drag state is reset.
				// Returning false lets the seek bar still handle the event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					brightBar.setVisibility(View.GONE);
					if (!upBright) {
						brightImg.setVisibility(View.GONE);
						brightBar.setVisibility(View.GONE);
						enableBright = false;
					}
				}

				return false;
			}
		});

		brightBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(VerticalSeekBar VerticalSeekBar) {
				Log.d(TAG, "onStopTrackingTouch");
				blockList = true;
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar VerticalSeekBar) {
				blockList = true;
			}

			@Override
			public void onProgressChanged(VerticalSeekBar VerticalSeekBar, int progress,
					boolean fromUser) {
				Log.d(TAG, "onProgressChanged");

				tapFlag = false;
				if (!brightBlock) {
					// The Handler is created on the UI thread, so the delayed hide posted from the
					// worker thread runs on the UI thread 1.5 s later. It hides the brightness UI
					// only if the finger has not been lifted by then.
					final Handler mHandle = new Handler();
					Thread checkThread = new Thread(new Runnable() {
						@Override
						public void run() {
							mHandle.postDelayed(new Runnable() {
								@Override
								public void run() {
									brightBar.setVisibility(View.GONE);
									if (!upBright) {
										brightImg.setVisibility(View.GONE);
										brightBar.setVisibility(View.GONE);
										enableBright = false;
										setSleep();
									}
								}

							}, 1500);
						}
					});

					// If the brightness image is already showing, or a swipe or drag is in
					// progress, the hide timer is started instead of showing the bar again.
					// Otherwise this first change makes the image and bar visible.
					if ((brightImg.getVisibility() != View.INVISIBLE
							&& brightImg.getVisibility() != View.GONE)
							|| brightFlag || checkMotion) {
						if (!upBright)
							checkThread.start();
					} else {
						brightImg.setVisibility(View.VISIBLE);
						brightBar.setVisibility(View.VISIBLE);
					}

					blockList = true;
					changeBright(progress);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Resumes playback every time the activity returns to the foreground; onPause and onStop
		// stop it.
		lcc.startPlay();
	}

	private void changeBright(int value) {
		// Example: value 40 gives brightness 0.5 and step 40 / 5 = 8, and the step is saved. The
		// new brightness is stored in lp on every call but reaches the window only when the step
		// changes, so values 40 to 44 all leave the screen at the level applied for step 8.
		currentBright = (value / (float) 100) + (float) 0.1;
		lp.screenBrightness = currentBright;

		int levBright = value / 5;

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("bright_value", levBright);
		editor.commit();

		if (brightOldValue != levBright) {
			// The steps 0 to 15 each pick their own image. brightOldValue records the last step
			// applied, so repeated values in one step skip the image and window update.
			Drawable tempDraw = null;

			// смена текстурки в соответсвии с шагом яркости относительно шага
			switch (levBright) {
			case 0:
				tempDraw = getResources().getDrawable(R.drawable.bright_0);
				brightOldValue = 0;
				break;

			case 1:
				tempDraw = getResources().getDrawable(R.drawable.bright_1);
				brightOldValue = 1;
				break;

			case 2:
				tempDraw = getResources().getDrawable(R.drawable.bright_2);
				brightOldValue = 2;
				break;

			case 3:
				tempDraw = getResources().getDrawable(R.drawable.bright_3);
				brightOldValue = 3;
				break;

			case 4:
				tempDraw = getResources().getDrawable(R.drawable.bright_4);
				brightOldValue = 4;
				break;

			case 5:
				tempDraw = getResources().getDrawable(R.drawable.bright_5);
				brightOldValue = 5;
				break;

			case 6:
				tempDraw = getResources().getDrawable(R.drawable.bright_6);
				brightOldValue = 6;
				break;

			case 7:
				tempDraw = getResources().getDrawable(R.drawable.bright_7);
				brightOldValue = 7;
				break;

			case 8:
				tempDraw = getResources().getDrawable(R.drawable.bright_8);
				brightOldValue = 8;
				break;

			case 9:
				tempDraw = getResources().getDrawable(R.drawable.bright_9);
				brightOldValue = 9;
				break;

			case 10:
				tempDraw = getResources().getDrawable(R.drawable.bright_10);
				brightOldValue = 10;
				break;

			case 11:
				tempDraw = getResources().getDrawable(R.drawable.bright_11);
				brightOldValue = 11;
				break;

			case 12:
				tempDraw = getResources().getDrawable(R.drawable.bright_12);
				brightOldValue = 12;
				break;

			case 13:
				tempDraw = getResources().getDrawable(R.drawable.bright_13);
				brightOldValue = 13;
				break;

			case 14:
				tempDraw = getResources().getDrawable(R.drawable.bright_14);
				brightOldValue = 14;
				break;

			case 15:
				tempDraw = getResources().getDrawable(R.drawable.bright_15);
				brightOldValue = 15;
				break;

			}

			brightImg.setImageDrawable(tempDraw);
			getWindow().setAttributes(lp);

		}

	}

	private void setSleep() {
		// Restores tapFlag and clears brightFlag 300 ms later on the UI thread, ending the window
		// in which taps are ignored after a swipe or brightness drag.
		Thread brightThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tapFlag = true;
						brightFlag = false;
					}
				});
			}
		});
		brightThread.start();
	}

	// показ / скрытие списка каналов по касанию
	@Override
	@SuppressLint("NewApi")
	public boolean onTouchEvent(MotionEvent event) {

		// Toggles the channel list for touches that reach the activity, which happens only while
		// blockList is false. Hiding also hides the controller panel and closes the drawer when
		// the program guide state is on; showing brings the panel back only if visiblePanel is set
		// as well.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !blockList) {
			if (channelsLv != null && channelLayout.getVisibility() != View.INVISIBLE) {
				channelLayout.setVisibility(View.INVISIBLE);
				if (lcc.getTVGState()) {
					controllerLayout.setVisibility(View.INVISIBLE);
					if (drawer.isOpened()) {
						drawer.close();
					}
				}
			} else {
				// подняли объект списка
				channelLayout.setVisibility(View.VISIBLE);
				if (visiblePanel && lcc.getTVGState()) {
					controllerLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Posts a sleep of the given length to run on the UI thread.
	 */
	private void sleep(final int millis) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sleeps the given number of milliseconds on a background thread and returns true; an
	 * interruption is only logged.
	 */
	private class SleepTask extends AsyncTask<Integer, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				Thread.sleep(params[0]);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering only when br is set matches onCreate, where a failed connection check
		// skips init and leaves br null.
		successInit = true;
		if (br != null)
			unregisterReceiver(br);
		SleepTask sTask = new SleepTask();
		sTask.execute(200);
		try {
			// Waits for the 200 ms background sleep before continuing teardown.
			sTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "MediaPlayerActivity: onDestroy()");

		// адаптивное регулирование яркости, если это возможно
		if (lp != null) {
			// A negative screenBrightness removes the window's override, so the screen goes back
			// to the system brightness setting.
			lp.screenBrightness = -1;
			getWindow().setAttributes(lp);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
		Log.d(TAG, "onStop");
		// ListChannelsConfigure exists only after init, so the check covers activities that closed
		// after a failed connection check.
		if (lcc != null)
			lcc.stopPlayer();
	}

	private void releaseMediaPlayer() {
	}

	private void startVideoPlayback() {
		Log.v(TAG, "startVideoPlayback");
	}

	private void tapMPlayer() {
		// Waits 200 ms so that a swipe or brightness change arriving just after the tap can clear
		// tapFlag first. The toggle then runs on the UI thread only if tapFlag is still set.
		Thread brightThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					@SuppressLint("NewApi")
					public void run() {
						if (tapFlag) {
							if (channelsLv != null
									&& channelLayout.getVisibility() != View.INVISIBLE) {
								// Hiding the list also re-applies low-profile mode, hides the
								// controller panel when the program guide state is on, and closes
								// the drawer.
								channelLayout.setVisibility(View.INVISIBLE);
								if (lcc.getTVGState()) {
									controllerLayout.setVisibility(View.GONE);
								}
								hideSystemUi(getWindow().getDecorView());
								if (drawer.isOpened()) {
									drawer.close();
								}
							} else {
								// подняли объект списка
								channelLayout.setVisibility(View.VISIBLE);
								if (lcc.getTVGState()) {
									controllerLayout.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				});
			}
		});
		brightThread.start();
	}

	private class BrightThread implements Runnable {
		@Override
		public void run() {
			try {
				// Sleeps one second on whatever thread runs it, then clears brightOn and hides the
				// brightness image and bar.
				TimeUnit.SECONDS.sleep(1);
				brightOn = false;
				brightImg.setVisibility(View.GONE);
				brightBar.setVisibility(View.GONE);
				enableBright = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDrawerClosed() {
		Log.d(TAG, "onDrawerClosed");
		// Re-enables brightness changes and restores the closed-drawer handle background, the up
		// arrow and the menu button.
		brightBlock = false;

			handleLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background_tvg_dr_closed));
			headerArrow.setImageDrawable(getResources().getDrawable(R.drawable.program_arrow_up));


			buttonMenu.setVisibility(View.VISIBLE);

	}

	@Override
	@SuppressLint("NewApi")
	public void onDrawerOpened() {
		// Blocks brightness changes while the program list is open, so drags there do not reach
		// onProgressChanged's effects.
		brightBlock = true;
		Log.d(TAG, "onDrawerOpened");
			handleLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.custom_background_tvg));
			headerArrow.setImageDrawable(getResources().getDrawable(R.drawable.program_arrow_down));

		buttonMenu.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		if (lcc != null)
			lcc.stopPlayer();
	}

	@Override
	public void sendTidCurrentThread() {
		// Logs the scheduling priority of the calling thread, looked up by its thread id.
		Log.d(TAG, "current tid: " + android.os.Process.getThreadPriority(android.os.Process.myTid()));
	}

}
