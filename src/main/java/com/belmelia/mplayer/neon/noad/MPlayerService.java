/*
 * Runs a foreground service that either posts a playback notification or toggles a small floating
 * window that shows video frames over other apps. onStartCommand reads the "text" extra: "__popup"
 * toggles the window through show_popup and hide, "__popup_hide" removes it, and any other value
 * becomes the notification text. The surface callbacks set the static visible flag, and the static
 * update() checks it before copying MPlayer.mBitmap into the window's surface. Touches on the
 * window feed a scale detector that resizes it and a gesture detector that passes horizontal
 * flings to MPlayer.nativeTouch, moves the window on tap and closes it on long press.
 */
package com.belmelia.mplayer.neon.noad;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class MPlayerService extends Service implements GestureDetector.OnGestureListener,SurfaceHolder.Callback {

	public MPlayerService() {
	}

	/**
	 * These fields are static so that update() can reach them without an instance. visible follows
	 * the surface callbacks, overlay is 1 while the popup is attached, and corner counts single
	 * taps for corner cycling.
	 */
	static SurfaceView mVideoView;
	static boolean visible=false;
	static int hide=0;
	static int overlay=0;
	static int corner=0;
	
	ScaleGestureDetector scaleGestureDetector;
	LinearLayout mOverlay;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound, so it is driven only through
		// onStartCommand intents.
		return null;
	}
	GestureDetector gD;
	
	public void show_popup()
	{
		// Both detectors are rebuilt on each show and set to null in hide, and they must exist
		// before addView attaches the window, because the touch listener below uses them.
		gD=new GestureDetector(this,this);
		scaleGestureDetector=new ScaleGestureDetector(this,new simpleOnScaleGestureListener());
		// The window starts at 200x200 px and cannot take focus. FLAG_NOT_TOUCH_MODAL passes
		// touches outside its bounds to the windows behind it, and TYPE_SYSTEM_ALERT lets it float
		// above other apps.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				200,200,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.RGB_565);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mOverlay = (LinearLayout)inflater.inflate(R.layout.popup, null);
		mVideoView=(SurfaceView)mOverlay.findViewById(R.id.pview);
		mOverlay.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scaleGestureDetector.onTouchEvent(event);
				return gD.onTouchEvent(event);
			}
		});
		
		final WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		wm.addView(mOverlay, params);
		// The callback is registered after addView, and visible stays false until surfaceCreated
		// or surfaceChanged fires, so update() draws nothing before then.
		mVideoView.getHolder().addCallback(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent!=null)
		{
			Bundle b=intent.getExtras();
			if (b.getString("text").compareTo("__popup")==0)
			{
				// toggles the floating popup window
				if (overlay==0)
				{
					show_popup();
					// overlay is set only after show_popup returns, so if addView throws, the
					// state stays at 0.
					overlay=1;
				}
				else if (overlay==1)
				{
					hide();
				}
			}
			else if (b.getString("text").compareTo("__popup_hide")==0)
			{
				hide();
			}
			else
			{
				// Tapping the notification goes back to MPlayer, and CLEAR_TOP with SINGLE_TOP
				// reuses an existing instance instead of stacking a new copy.
				Intent i=new Intent(this,MPlayer.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pi=PendingIntent.getActivity(this, 0, i,0);
				String name=b.getString("text");
				Notification note=new Notification.Builder(this).setSmallIcon(R.drawable.avplay).setTicker("vmplayer").setWhen(System.currentTimeMillis())
						.setContentTitle("avplayer").setContentText(name).setContentIntent(pi).build();
				
				// Every call uses the same id, 1337, so each new name replaces the previous
				// notification instead of adding another.
				startForeground(1337, note);
			}
		}
		else
		{
	    	// A sticky service restarted by the system receives a null intent, and in that case it
	    	// drops its foreground status and removes the notification.
	    	stopForeground(true);
		}
		
		return START_STICKY; 
	}

	public void hide()
	{
		try
		{
			// The overlay check makes a second call do nothing, so the long press and the
			// __popup_hide command can both reach it.
			if (overlay==1)
			{
				overlay=0;
				gD=null;
				scaleGestureDetector=null;
				
				final WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
				wm.removeViewImmediate(mOverlay);
			}
		}
		catch(Exception e)
		{
		
		}
	}
	
	// draws the current frame into the popup; returns 1 if the popup surface is not visible
	public static int update()
	{
	    int r=0;
		
		if (visible)
		{
			// lockCanvas returns null when the surface is not ready; the frame is then skipped,
			// but r stays 0.
			Canvas c=mVideoView.getHolder().lockCanvas();
			
			if (c!=null)
			{
			// A null source rect with the full canvas as destination scales the whole bitmap to
			// the window size, and stretches it if the aspect ratios differ.
			c.drawBitmap(MPlayer.mBitmap, null,new Rect(0, 0, c.getWidth(), c.getHeight()),null);
			mVideoView.getHolder().unlockCanvasAndPost(c);
			}
		}
		else
		{
			r=1;
		}
		return r;
		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	
	/**
	 * Both thresholds apply to horizontal motion only: the finger must travel more than 60 px at
	 * over 50 px/s.
	 */
	private final int SWIPE_MIN_DISTANCE=60;
	private final int SWIPE_THRESHOLD_VELOCITY=50;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int ev1X=(int) e1.getX();
		int ev2X=(int) e2.getX();
        
		// Both branches send (end - start)/10, so the sign gives the direction. For example, a
		// fling from x=300 to x=180 sends -12, and one from 100 to 250 sends 15; the second
		// argument is always 0.
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			MPlayer.nativeTouch((ev2X-ev1X)/10,0);
		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			MPlayer.nativeTouch((ev2X-ev1X)/10, 0);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// A long press closes the window, the same as the __popup_hide command.
		hide();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	
	// cycles the popup through the four corners and the center
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		final WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		// The new params take the window's current measured size, so a pinch resize is kept, and
		// gravity then pins the window to the chosen edges.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				mOverlay.getWidth(),mOverlay.getHeight(),
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.RGB_565);
		// corner runs from 1 to 5 and then resets to 0. The order is top-left, top-right,
		// bottom-right, bottom-left, center.
		corner++;
		if (corner==1)
		params.gravity=Gravity.LEFT|Gravity.TOP;
		if (corner==2)
		params.gravity=Gravity.RIGHT|Gravity.TOP;
		if (corner==3)
		params.gravity=Gravity.RIGHT|Gravity.BOTTOM;
		if (corner==4)
		params.gravity=Gravity.LEFT|Gravity.BOTTOM;
		if (corner==5)
		params.gravity=Gravity.CENTER;
		if (corner==5) corner=0;
		wm.updateViewLayout(mOverlay, params);
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Both created and changed set visible, so drawing starts as soon as the surface exists.
		visible=true;
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		visible=true;
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		visible=false;
		
	}

	/**
	 * Resizes the window in place by editing the layout params the window manager already holds
	 * for mOverlay.
	 */
	public class simpleOnScaleGestureListener extends
	ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			final WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
			// Each scale event changes both sides by 4 px. For example, ten pinch-out events turn
			// 200x200 into 240x240. Pinching in stops at 4 px a side, since 0 hides the window
			// and -1 and -2 mean fill and wrap.
			if (detector.getScaleFactor()>1.0)
			{
				ViewGroup.LayoutParams params=mOverlay.getLayoutParams();
				params.height+=4;
				params.width+=4;
				wm.updateViewLayout(mOverlay, params);
			}
			else
			{
				ViewGroup.LayoutParams params=mOverlay.getLayoutParams();
				if (params.height>4 && params.width>4)
				{
				params.height-=4;
				params.width-=4;
				}
				wm.updateViewLayout(mOverlay, params);
			}
			
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true lets the detector go on delivering onScale events for this gesture.
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			
		}
	}
}
