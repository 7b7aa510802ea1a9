/*
 * Plays streams with LibVLC on an Android SurfaceView, which it wraps in a FrameLayout and adds to
 * the given RelativeLayout. The constructor builds the views, start creates the LibVLC instance
 * and registers the event handler, and changeChannel then plays a path through the media list.
 * LibVLC reports the video size through setSurfaceSize, which posts a message so MyHandler resizes
 * the surface and frame for the current fit mode and crop flag. The handler also hides the splash
 * layout once playback starts and rebuilds the player at end of stream. The OpenGL output choice
 * is kept in shared preferences.
 */
package com.bitbucket.solratix.iptvsd.piece;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;

public class VlcPlayer implements SurfaceHolder.Callback, IVideoPlayer{
	
	/**
	 * Fit modes that setChangeScreen cycles through in the order 0, 1, 2. SURFACE_FILL has no case
	 * in changeSurfaceSize, so the frame keeps the full screen size.
	 */
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FILL = 1;
	private static final int SURFACE_FIT_HORIZONTAL = 2;
	private static final String TAG = VlcPlayer.class.getSimpleName();
	/**
	 * Message code for size changes. MyHandler treats every other message as a LibVLC event and
	 * reads the event from its Bundle.
	 */
	private static final int VideoSizeChanged = -1;  
	private LibVLC libvlc = null;
	private Context mContext;
	private SurfaceView mSurface;
	private SurfaceHolder holder;
	private FrameLayout mSurfaceFrame;
	private int mCurrentSize = SURFACE_BEST_FIT;
	private int mSarNum;
	private int mSarDen;
	private int mVideoHeight;
	private int mVideoWidth;
	private double mVideoVisibleHeight;
	private int mVideoVisibleWidth;
	/**
	 * Shrunk visible sizes used when crop is on: the width loses 1/25 in integer division and the
	 * height loses 1/50 as a double.
	 */
	private int mVideoVisibleWidthFIT;
	private double mVideoVisibleHeightFIT;
	private boolean crop = false;
	private boolean isOpenGl = false;
	private Handler mHandler = new MyHandler(this);
	private String path;
	private MediaList list;
	private Window window;
	private RelativeLayout rl;
	private boolean fullscreen;
	/**
	 * Static, so the static MyHandler can reach the splash directly. Each new instance replaces
	 * the one set by the last.
	 */
	private static RelativeLayout flLayout;
	private SharedPreferences preferences;
	
	/**
	 * ss sets the first fit mode, and splash is the layout hidden once playback starts. The
	 * surface is created here, so it exists before start is called.
	 */
	@SuppressLint("NewApi")
	public VlcPlayer(Context ctx, Window window, RelativeLayout rl, int ss, boolean crop, boolean fullscreen, RelativeLayout splash) {
		this.window = window;
		this.rl = rl;
		this.mCurrentSize = ss;
		this.flLayout = splash;
		mContext = ctx;
		this.fullscreen = fullscreen;
		this.crop = crop;
		// The "opengl" key is read here and written back by setVoutMode.
		preferences = ctx.getSharedPreferences("config_file", Context.MODE_PRIVATE);
		isOpenGl = preferences.getBoolean("opengl", false);
		createLayoutSurface();
	}
	
	/**
	 * Can be called again, because createPlayer releases any existing instance first.
	 */
	public void start(){
		createPlayer();
	}
	
	/**
	 * Stops playback and rebuilds the surface on the calling thread. It then recreates LibVLC and
	 * replays the last path on the same thread, as createPlayer does, so the new surface's
	 * surfaceChanged finds the new instance.
	 */
	public void setVoutMode(boolean value){
		isOpenGl = value;
		// Needs a LibVLC instance, so start must have run.
		libvlc.stop();
		rl.removeAllViews();
		createLayoutSurface();	
		Runnable restart = new Runnable() {	
			@Override
			public void run() {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("opengl", isOpenGl);
				editor.commit();
				
				libvlc.destroy();
				libvlc.clearBuffer();
				try {
					libvlc = LibVLC.getInstance();
				} catch (LibVlcException e) {
					e.printStackTrace();
				}
				libvlc.setAout(2);
				if(!isOpenGl)
					libvlc.setVout(0);
				else libvlc.setVout(1);
				
				// Restarts LibVLC with the output settings chosen above.
				LibVLC.restart(mContext);
				if (mHandler != null) {
					EventHandler em = EventHandler.getInstance();
					em.addHandler(mHandler);
				}
				
				holder.setFormat(PixelFormat.RGBX_8888);        
	        	holder.setKeepScreenOn(true);
				
				// Replays the stored path on the new list; changeChannel does nothing if no path
				// has been played yet.
				list = libvlc.getMediaList();
				changeChannel(path);
			}
		};
		restart.run();
	}
	
	/**
	 * Replays entry 0, the single media that changeChannel leaves in the list.
	 */
	public void resumePlay(){
		libvlc.playIndex(0);
	}
	
	/**
	 * Before start, libvlc is null; the NullPointerException is logged rather than thrown.
	 */
	public void stop(){
		 try{ 
			 if(libvlc.isPlaying())
			 libvlc.stop(); 
			 }
			catch(Exception ex){
				Log.e(TAG, ex.toString());
			}
	}

	
	/**
	 * Moves to the next mode, applies it at once and returns it; from mode 2 it wraps to 0.
	 */
	public int setChangeScreen() {
		if(mCurrentSize < SURFACE_FIT_HORIZONTAL)
			mCurrentSize++;
		else mCurrentSize = SURFACE_BEST_FIT;
			changeSurfaceSize();
			return mCurrentSize;
	}
	
	  @Override
	  public void setSurfaceSize(int width, int height, int visible_width, int visible_height,	int sar_num, int sar_den) {
		    mSarDen = sar_den;
		    mSarNum = sar_num;
		    mVideoHeight = height;
		    mVideoWidth = width;
		    mVideoVisibleHeight = visible_height;
		    mVideoVisibleWidth = visible_width;
		    // For example, a visible size of 1280x720 gives 1280 - 51 = 1229 and 720 - 14.4 =
		    // 705.6.
		    mVideoVisibleWidthFIT = mVideoVisibleWidth - mVideoVisibleWidth / 25;
		    mVideoVisibleHeightFIT = mVideoVisibleHeight - mVideoVisibleHeight / 50;
		    Message msg = Message.obtain(mHandler, VideoSizeChanged, width, height);
		    msg.sendToTarget();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		 // A surface change before start, or after releasePlayer, is not attached to any player.
		 if (libvlc != null) 
		    	libvlc.attachSurface(holder.getSurface(), this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {	
	}
	
	 /**
	  * Uses the decor view's size, swapped so that dw is the longer side. It returns early while
	  * either size is zero, for example after releasePlayer. Example: on a 1920x1080 screen (dar
	  * 1.78) with 4:3 video (ar 1.33), BEST_FIT gives dw = 1080 * 1.33 = 1440, so the frame is
	  * 1440x1080. FIT_HORIZONTAL gives dh = 1920 / 1.33 = 1440, which is taller than the screen.
	  */
	 private void changeSurfaceSize() {
		 	int sw = window.getDecorView().getWidth();
		    int sh = window.getDecorView().getHeight();
		    double dw = sw, dh = sh;
		    double ar, vw;
		    if (sw < sh) {
		    	dw = sh;
		    	dh = sw;
		      }
		    if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0) {
		    	Log.e("check", "Invalid surface size mVideoWidth == " + mVideoWidth + " mVideoHeight== " + mVideoHeight);
		    	return;
		    }
		    // Overwrites the visible sizes themselves, so they stay shrunk until LibVLC reports
		    // the sizes again.
		    if(crop){
		    	mVideoVisibleWidth = mVideoVisibleWidthFIT;
		    	mVideoVisibleHeight = mVideoVisibleHeightFIT;
		    }
		    if (mSarDen == mSarNum) { 
		    	vw = mVideoVisibleWidth;
		    	ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
		    } else {
		        vw =  ((double) mVideoVisibleWidth * (double) mSarNum) / mSarDen;
		        ar = vw / mVideoVisibleHeight;
		    }	  
		    double dar = dw / dh;	    
		    switch (mCurrentSize) {
		    case SURFACE_BEST_FIT:
		    	if (dar < ar)
		    		dh = dw / ar;
		    	else dw = dh * ar;
		        break;
		    case SURFACE_FIT_HORIZONTAL:
		    	dh = dw / ar;
		        break;		  
		    }
            holder.setFixedSize(mVideoWidth,	mVideoHeight);																																			
			ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
		    // Makes the surface larger than the frame by the ratio of full to visible size. The
		    // parts outside the visible area then fall outside the frame, whose clip gravity hides
		    // them.
		    lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
		    lp.height =	(int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
		    mSurface.setLayoutParams(lp);

		    lp = mSurfaceFrame.getLayoutParams();
		    lp.width = (int) Math.floor(dw);
		    lp.height =	(int) Math.floor(dh);
		    mSurfaceFrame.setLayoutParams(lp);

		    mSurface.invalidate();
	    }

	 private void createLayoutSurface(){
		 mSurfaceFrame = new FrameLayout(mContext);
			// Frame is centred and clipped on both axes; the surface inside it is centred.
			FrameLayout.LayoutParams parms =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL);
			FrameLayout.LayoutParams surface_parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			mSurfaceFrame.setLayoutParams(parms);	
			mSurface = new SurfaceView(mContext);
			mSurface.setLayoutParams(surface_parms);
			mSurfaceFrame.addView(mSurface);
			rl.addView(mSurfaceFrame);
			holder = mSurface.getHolder();
			holder.addCallback(this);
	 }
	
	 private void setSize(int width, int height) {
		    mVideoWidth = width;
		    mVideoHeight = height;
		    if (mVideoWidth * mVideoHeight <= 1)
		      return;    		   
		    if (holder != null)   	
		    	holder.setFixedSize(mVideoWidth, mVideoHeight);	    	
		    if (mSurface != null) {		      
		      mSurface.invalidate();
		    }
	}
	 
	 /**
	  * Needs a LibVLC instance, and a null path is ignored. The list is emptied so that index 0 is
	  * always the new channel. The path is kept for setVoutMode to replay.
	  */
	 public void changeChannel(String path){
		 if(path != null){
			 this.path = path;
	         libvlc.clearBuffer();
	         libvlc.setHardwareAcceleration(0);
	         if(list == null)
				  list = libvlc.getMediaList();
			  list.clear();	 
	        list.add(new Media(libvlc, LibVLC.PathToURI(path)),false);
	        Log.d("checkmode", "getVout "+libvlc.getVout()+" libvlc.getNetworkCaching() = ");       
            libvlc.playIndex(0);	        		  			   
		 }	 
	 }
	 
	 public void setCrop(boolean crop){
		 this.crop = crop;
	 }
	 
	/**
	 * If any step throws, the error is only logged, and libvlc may stay null.
	 */
	private void createPlayer() {
		    releasePlayer();
			// releasePlayer drops the holder, so it is taken again from the surface that stays.
			holder = mSurface.getHolder();
			try {
				libvlc = LibVLC.getInstance();
				libvlc.setAout(2);
				// Video output 1 is used when OpenGL is on, otherwise 0.
				if(!isOpenGl)
					libvlc.setVout(0);
				else libvlc.setVout(1);
				LibVLC.restart(mContext);					    							    
		        EventHandler em = EventHandler.getInstance();
		        em.addHandler(mHandler);
		        holder.setFormat(PixelFormat.RGBX_8888);        
		        holder.setKeepScreenOn(true);
		        list = libvlc.getMediaList();
			} catch (Exception e) {
				Log.e(TAG, "vlc didn't create");
			}
	}
 
/**
 * Does nothing before start. The handler is removed first, so no events arrive during teardown.
 * Zeroing the video size stops changeSurfaceSize until a new size is reported. createPlayer takes
 * the holder again after this sets it to null.
 */
public void releasePlayer() {
	    if (libvlc != null) {
	    	EventHandler em = EventHandler.getInstance();
	        em.removeHandler(mHandler);
	        libvlc.stop();
	        libvlc.detachSurface();
	        holder = null;
	        libvlc.closeAout();
	        libvlc.clearBuffer();
	        libvlc.destroy();
	        libvlc = null; 
	        mVideoWidth = 0;
	        mVideoHeight = 0;
	    } 
	  }
       
	    private void setSleep() {
	    	final Activity activity = (Activity) mContext;
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if(flLayout.getVisibility() == View.VISIBLE)
							flLayout.setVisibility(View.GONE);
						}
					});
				}
			}).start();

		}
	
	    /**
	     * Holds the player weakly, and messages that arrive after the player has been collected
	     * are dropped.
	     */
	    private static class MyHandler extends Handler {
	        private WeakReference<VlcPlayer> mOwner;
	        
	        public MyHandler(VlcPlayer owner) {
	            mOwner = new WeakReference<VlcPlayer>(owner);
	        }
	        
	        @Override
	        public void handleMessage(Message msg) {
	            VlcPlayer vlcPlayer = mOwner.get();
	            if (vlcPlayer == null) return;
	            
	            if (msg.what == VideoSizeChanged) {
	                vlcPlayer.changeSurfaceSize();
	            } else {  
	                Bundle b = msg.getData();
	                switch (b.getInt("event")) {
	                case EventHandler.MediaPlayerPlaying:
	                	 Log.d("liketv", "MediaPlayerPlaying listener");
	                	 // Hides the splash once playback begins.
	                	 flLayout.setVisibility(View.INVISIBLE);
	                	 break;
	                // End of stream fully releases the player and starts it again for the next play.
	                case EventHandler.MediaPlayerEndReached:
	                	Log.d("liketv", "MediaPlayerEndReached listener");
	                	vlcPlayer.releasePlayer();
	                	vlcPlayer.start();
	                	break;
	                }
	            }
	        }
	    }

	/**
	 * Removes the views only; LibVLC is not released here.
	 */
	public void clearView() {
			mSurfaceFrame.removeView(mSurface);
			rl.removeView(mSurfaceFrame);
	 }
}
