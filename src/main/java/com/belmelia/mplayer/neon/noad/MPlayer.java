/*
 * Hosts a native media player and its on-screen controls. Loading the class loads the native
 * libraries and starts the native main loop on its own thread. Native code then calls the static
 * methods here to report status, set up the video bitmap and audio track, and signal stop or
 * start, mostly by writing fields in Globals. A one-second Handler task on the UI thread polls
 * those fields to advance playlists, pause during phone calls, drive the service and redraw the
 * controls. Static fields such as surfaceView, mBitmap, fullscreen and audioTrack connect the
 * native callbacks to the activity's surface and audio output.
 */
package com.belmelia.mplayer.neon.noad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.SimpleOnScaleGestureListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.mplayer.neon.noad.QuickAction.OnActionItemClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * The activity serves as its own GestureDetector listener and as the callback for the video
 * surface's holder.
 */
public class MPlayer extends Activity implements OnGestureListener,
		SurfaceHolder.Callback {
	int optimize = 0;
	/**
	 * fillBuffer indexes these arrays with the indices MediaCodec returns, and outputBuffers is
	 * refetched whenever the codec reports INFO_OUTPUT_BUFFERS_CHANGED.
	 */
	static ByteBuffer[] inputBuffers;
	static ByteBuffer[] outputBuffers;
	static {
		// Both libraries load once, when the class initializes, before any native method here can
		// run.
		System.loadLibrary("iconv");
		System.loadLibrary("mplayer");
	}
	/**
	 * These are static so that the static callbacks update() and setAspect() can reach the
	 * surface; the surface callbacks set visible, and update() draws only while it is true.
	 */
	static SurfaceView surfaceView;
	static AudioTrack audioTrack;
	static boolean visible;
	/**
	 * This buffer and audioBuffer are handed to native main once and stay shared with native code
	 * for the life of the process.
	 */
	private static ByteBuffer videoBuffer = ByteBuffer.allocateDirect(1);
	/**
	 * The audio writer thread moves exactly 1024 bytes per chunk, so this capacity matches one
	 * chunk.
	 */
	private static ByteBuffer audioBuffer = ByteBuffer.allocateDirect(1024);
	/**
	 * This is the stop flag for the audio writer thread: aoinit sets it to 0 and aouninit sets it
	 * to 1.
	 */
	static int mexit;
	static Thread myThread;
	
	static{
		// Run the native player loop on its own thread
		Thread mainThread = new Thread() {
			public void run() {
				main(videoBuffer, audioBuffer);
			}
		};
		// Because this static block starts the thread, native main runs once per process and may
		// start before any activity instance exists; the priority is raised just after start.
		mainThread.start();
		mainThread.setPriority(Thread.MAX_PRIORITY);		
		mexit = 0;
	}	

	/**
	 * This scratch array receives an audio chunk when audioBuffer exposes no backing array, and
	 * its size matches the 1024-byte chunk.
	 */
	static byte[] tmpBuffer = new byte[1024];

	public static native void main(ByteBuffer buffer, ByteBuffer audioBuffer);

	/**
	 * fillBuffer does nothing while this is null, and uninit stops and releases it.
	 */
	static MediaCodec codec = null;

	/**
	 * jnativeConfig creates this bitmap at the video size, update() draws it, and jnativeDeconfig
	 * recycles it, so readers such as screenShot must check isRecycled first.
	 */
	static Bitmap mBitmap;

	/**
	 * onFling uses these limits; the distances are in pixels and the velocity is in pixels per
	 * second.
	 */
	private final int SWIPE_MIN_DISTANCE = 60;
	private final int SWIPE_MAX_OFF_PATH = 250;
	private final int SWIPE_THRESHOLD_VELOCITY = 50;

	TextView status, repeat_status, shuffle_status, status_top, timebar1,
			timebar2;

	SeekBar timeline, brightbar;

	ImageButton play, aspect, speed, equ, switch_audio;
	/**
	 * This holds the vertical offset at the last brightness step of the current scroll; onDown
	 * resets it to 0 so the next scroll seeds it again.
	 */
	static float last;

	/**
	 * MediaCodec first became available at API level 16.
	 */
	static boolean isMedia() {
		return Build.VERSION.SDK_INT >= 16;
	}
	private AudioManager mAudioManager;
	ScaleGestureDetector scaleGestureDetector;
	/**
	 * The change is added to Globals.brightness, the total is clamped to 10..100, and the result
	 * is applied as a window-only fraction. For example, 95 + 10 = 105 is clamped to 100 and gives
	 * 1.0, while 15 - 10 = 5 is raised to 10 and gives 0.1.
	 */
	private void setBrightness(int bl) {
		Globals.brightness = Globals.brightness + bl;
		if (Globals.brightness < 10)
			Globals.brightness = 10;
		else if (Globals.brightness > 100)
			Globals.brightness = 100;
		status.setText("Brightness : " + Globals.brightness);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = Globals.brightness / 100f;
		getWindow().setAttributes(lp);
	}

	TelephonyManager tm;
	View topPanel;
	/**
	 * equ_dialog and speed_dialog share this field, and the speed list's click handler dismisses
	 * the dialog through it.
	 */
	Dialog dialog;

	/**
	 * Shows a single-choice list of 20 entries. The chosen position goes straight to native setEq
	 * and is stored in Globals.eqid, which must stay a valid index into this list. The dialog
	 * stays open after a choice.
	 */
	void equ_dialog() {

		dialog = new Dialog(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Equalizer");

		final ListView modeList = new ListView(this);
		final String[] stringArray = { "None", "CLASSICAL", "CLUB ", "DANCE",
				"FULL_BASS", "FULL_BASS_TREBLE", "FULL_TREBLE",
				"LAPTOP_SPEAKERS_HEADPHONES", "LARGE_HALL", "LIVE", "PARTY",
				"POP", "REGGAE", "ROCK", "SKA", "SOFT", "SOFT_ROCK", "TECHNO",
				"ExtraStereo", "VolNorm" };
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_checked, android.R.id.text1,
				stringArray);
		modeList.setAdapter(modeAdapter);
		modeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Marks the current equalizer as checked when the dialog opens.
		modeList.setItemChecked(Globals.eqid, true);
		modeList.setCacheColorHint(Color.TRANSPARENT);

		modeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The new mode is applied first, and only then does the check mark move from the
				// old index to the new one.
				setEq(position);
				modeList.setItemChecked(Globals.eqid, false);
				Globals.eqid = position;
				modeList.setItemChecked(Globals.eqid, true);
			}
		});

		builder.setView(modeList);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Sends one native command per row: row 0 sets the speed to 1, and the other rows send
	 * key-down events with the codes shown. The dialog closes after any choice.
	 */
	void speed_dialog() {
		dialog = new Dialog(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Speed");

		final ListView modeList = new ListView(this);
		final String[] stringArray = { "Normal", "Slower", "Faster", "Half",
				"Double" };
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1,
				stringArray);
		modeList.setAdapter(modeAdapter);
		modeList.setCacheColorHint(Color.TRANSPARENT);

		modeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// set speed here
				switch (position) {
				case 0:
					nativeCommand("speed_set 1");
					break;
				case 1:
					nativeCommand("key_down_event 91");
					break;
				case 2:
					nativeCommand("key_down_event 93");
					break;
				case 3:
					nativeCommand("key_down_event 123");
					break;
				case 4:
					nativeCommand("key_down_event 125");
					break;

				}
				// By the time a click arrives, the dialog field holds the dialog created below, so
				// this closes the visible one.
				dialog.dismiss();
			}
		});
		builder.setView(modeList);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * A local path is cut down to its last segment, so "/sdcard/a/b.mp4" gives "b.mp4". Anything
	 * containing "://" is returned whole. A string with no "/" also comes back whole, because
	 * lastIndexOf returns -1 and -1 + 1 = 0.
	 */
	String getName(String n) {
		if (!n.contains("://"))
			return n.substring(n.lastIndexOf("/") + 1);
		else
			return n;
	}

	/**
	 * Native code reports playback here, and the values are only stored. The one-second poll
	 * formats pts and len as hh:mm:ss and uses percent and cache as the seek bar's primary and
	 * secondary progress.
	 */
	public static void update_status(int pts, int len, int percent, int pause,
			int cache) {
		Globals.len = len;
		Globals.pts = pts;
		Globals.pause = pause;
		Globals.percent = percent;
		Globals.cache = cache;
	}

	public native void quit();

	public native void nativeExit();
	
	public static native int getdata();

	public native void setEq(int eq);

	/**
	 * Takes a text command such as "pause", "seek N 1", "pt_step 1" or "sub_select".
	 */
	public native void nativeCommand(String cmd);

	/**
	 * onCreate calls this with 1 only after a first-run asset copy, and with 0 on every creation.
	 */
	public native void setPath(String cmd, int set);

	public native static void play(String cmd, int eqid);

	public native int isplaying();

	public native int ispaused();

	public static native int isthumb(String file, String output);

	public static native int isalbum(String file, String output, int is);

	public native int mencoder(String cmd, String file, String record,
			String audio, boolean convert);

	/**
	 * onFling passes the horizontal swipe distance divided by 10 as x, with y set to 0.
	 */
	public static native int nativeTouch(int x, int y);

	static native void nativeWH(int w, int h);

	/**
	 * mkdirs also creates any missing parent directories, and its result is not checked.
	 */
	private void _dirChecker(String dir) {
		File f = new File(Globals.path + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. The caller owns both streams and closes them.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * The value goes to this activity's private preferences, and commit writes it synchronously.
	 */
	private void SavePreferences(String key, boolean value) {
		SharedPreferences sharedPreferences = getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The path ends in "/" so that the concatenations below form file paths directly.
		Globals.path=getFilesDir().getPath() + "/";
		File fd=new File(Globals.path +"/data.tar");
		// The asset is copied only when the file is absent. If the copy fails, the partial file is
		// deleted so that this branch runs again on the next creation.
		if (!fd.exists()) {
			File outFile = new File(Globals.path + "data.tar");
			try (InputStream in = getAssets().open("data.tar");
					OutputStream out = new FileOutputStream(outFile)) {
				copyFile(in, out);
				out.flush();
			} catch (IOException e) {
				Log.e("tag", "Failed to copy asset file: data.tar", e);
				// A partial copy is removed, so the next start copies it again.
				outFile.delete();
			}
			setPath(Globals.path,1);			
		}

		setPath(Globals.path,0);			

		File cf= new File(Globals.path);
		// Ensures the files directory and its "new" subdirectory exist; existing directories are
		// left as they are.
		cf.mkdir();
		File f= new File(Globals.path+"new");
		if (!f.exists())
			f.mkdir();
		
		scaleGestureDetector = new ScaleGestureDetector(this,
				new simpleOnScaleGestureListener());
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// This must come before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		gD = new GestureDetector(this, this);

		// The window and surface use RGB_565, the same config jnativeConfig uses for mBitmap.
		getWindow().setFormat(PixelFormat.RGB_565);

		setContentView(R.layout.surface);
		
		status_top = (TextView) findViewById(R.id.status_top);

		repeat_status = (TextView) findViewById(R.id.repeat_text);
		shuffle_status = (TextView) findViewById(R.id.shuffle_text);
		
		surfaceView = (SurfaceView) findViewById(R.id.PlasmaView);
		// The view does no drawing of its own; frames reach it only through lockCanvas in
		// update().
		surfaceView.setWillNotDraw(true);
		surfaceView.getHolder().setFormat(PixelFormat.RGB_565);
		surfaceView.getHolder().addCallback(this);

		// hide() toggles FLAG_FULLSCREEN, so on a window that lacks the flag this call turns
		// fullscreen on.
		hide();

		ImageButton osd_prev = (ImageButton) findViewById(R.id.prev);
		osd_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prev();
			}
		});

		ImageButton osd_next = (ImageButton) findViewById(R.id.next);
		osd_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next(Globals.next);
			}
		});

		Button settings = (Button) findViewById(R.id.bsettings);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActionMenu(v);
			}
		});
		

		ImageButton repeat = (ImageButton) findViewById(R.id.repeat);
		repeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeat cycles through 0, 1 and 2 and always clears shuffle. Pressing it at 2
				// gives 3, which wraps to 0 and shows "Off".
				Globals.shuffle = false;
				Globals.repeat++;
				if (Globals.repeat > 2) {
					Globals.repeat = 0;
				}
				switch (Globals.repeat) {
				case 0:
					repeat_status.setText("Off");
					break;
				case 1:
					repeat_status.setText("1");
					break;
				case 2:
					repeat_status.setText("All");
					break;
				}
			}
		});

		ImageButton shuffle = (ImageButton) findViewById(R.id.shuffle);
		shuffle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning shuffle on resets repeat to 0, so the two modes are never active
				// together from these buttons.
				if (Globals.shuffle) {
					Globals.shuffle = false;
					shuffle_status.setText("Off");
				} else {
					Globals.shuffle = true;
					Globals.repeat = 0;
					shuffle_status.setText("On");
				}
			}
		});

		timeline = (SeekBar) findViewById(R.id.seekbar_font);
		// oTimeline is assigned by a field initializer when the activity is constructed, so it is
		// already set here.
		timeline.setOnSeekBarChangeListener(oTimeline);
		
		timebar1 = (TextView) findViewById(R.id.timebar1);
		timebar2 = (TextView) findViewById(R.id.timebar2);

		status = (TextView) findViewById(R.id.status);

		play = (ImageButton) this.findViewById(R.id.play);

		play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// stop() resets pts to 0, so a zero pts means nothing is playing and the last item
				// is restarted; otherwise "pause" toggles the pause state.
				if (Globals.pts == 0)
					start(Globals.playing);
				else
					nativeCommand("pause");
					
			}
		});
		
			Button folder = (Button) this.findViewById(R.id.osb_bfolder);

			folder.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					showPlay();

				}
			});
			ImageButton stop = (ImageButton) this.findViewById(R.id.stop);

			stop.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {


					nativeExit();

				}
			});

		Button playlist = (Button) this.findViewById(R.id.osb_bplaylist);

		playlist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				showPlaylist();

			}
		});

		
		// For a file URI only its path is played; any other scheme is played as the full URI
		// string.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())
				&& (getIntent().getData() != null)) {
				Globals.count = 0;
			if ("file".equals(getIntent().getData().getScheme()))
				start(getIntent().getData().getPath().trim());
			else
				start(getIntent().getData().toString().trim());
		}
		


		// Starts the one-second poll, which reschedules itself until onDestroy removes it.
		mHandler.postDelayed(mUpdateTimeTask, 1000);
	}

	public static void start(String s) {
		// The slave command line cannot carry a name with quotes or line breaks
		if (s.indexOf('"') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0)
			return;
		Globals.playing = s;
		Globals.dismiss = 2;
		if (s.startsWith("rtmp://")||s.startsWith("rtmpe://")||s.startsWith("rtmpt://")||s.startsWith("rtsp://"))
			play("loadfile \"ffmpeg://" + s + "\"",Globals.eqid);
		else if (s.startsWith("pls://"))
			play("loadlist \"" + s.substring(6) + "\"",Globals.eqid);
		else if (s.endsWith(".pls")||s.endsWith(".m3u"))
			play("loadlist \"" + s + "\"",Globals.eqid);
		else 
			play("loadfile \"" + s + "\"",Globals.eqid);
	}

	public void showPlaylist() {
		Intent myIntent = new Intent(MPlayer.this, playlist.class);
		this.startActivity(myIntent);

	}
	/**
	 * The ".noplaylist" extra matches the playlist name that stop() treats as having no list to
	 * advance.
	 */
	public void showPlay() {
		Intent myIntent = new Intent(MPlayer.this, FileBrowser.class);
		myIntent.putExtra("name", ".noplaylist");
		this.startActivity(myIntent);

	}

	// Perform key down events
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys change the music stream, show the new level and are consumed. Back first
		// toggles fullscreen when Globals.full is 1. Otherwise the first press shows a toast, and
		// the second exits the native player, stops the service and passes the key on. Any other
		// key resets the count, and the poll also resets it every fifth tick.
		boolean retVal = true;
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			AudioManager audioMan = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				audioMan.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, 0);
			}
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				audioMan.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, 0);
			}
			status.setText("Volume : "
					+ audioMan.getStreamVolume(AudioManager.STREAM_MUSIC));

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
		 if(Globals.full==1)
		 	hide();
		 else 				
		 {
				backCount++;
				 if(backCount==1) {
					 Toast.makeText(this, "Press again to exit!!!", Toast.LENGTH_SHORT).show();
				 }			 else
			 {
				 if(backCount==2) {
			 			nativeExit();
						Intent intent = new Intent(this, MPlayerService.class);
					     stopService(intent);
				 }
					    retVal = super.onKeyDown(keyCode, event);
			 }
		 }
		} else {
			backCount=0;
			retVal = super.onKeyDown(keyCode, event);
		}

		return retVal;

	}
	GestureDetector gD;

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// The scale detector sees every event first; the value returned comes from the gesture
		// detector alone.
		scaleGestureDetector.onTouchEvent(me);

		return this.gD.onTouchEvent(me);
	}

	/**
	 * Clears the video flag and then stops and releases the codec.
	 */
	static void uninit() {
		Log.e("MPlayer","vd_uninit");
		Globals.isvideo=0;
		codec.stop();
		codec.release();
	}

	/**
	 * Copies size bytes from videoBuffer into a free input buffer and queues it with key as the
	 * flags and a timestamp of 0. It then makes one non-blocking attempt to render an output
	 * buffer to the surface. When no input buffer is free, it releases output buffers and retries
	 * until one frees up. Every timeout is 0, so the loop polls rather than waits, and the result
	 * is always 0.
	 */
	public static int fillBuffer(int size, int key) {
		if (codec != null) {
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			while (true) {
				int inputBufferIndex = codec.dequeueInputBuffer(0);
				if (inputBufferIndex >= 0) {
					inputBuffers[inputBufferIndex].clear();
					inputBuffers[inputBufferIndex].put(videoBuffer.array(), 0, size);
					codec.queueInputBuffer(inputBufferIndex, 0, size, 0, key);
					int outputBufferIndex = codec.dequeueOutputBuffer(info, 0);
					if (outputBufferIndex >= 0) {
						codec.releaseOutputBuffer(outputBufferIndex, true);
						return 0;
					}
					if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
						outputBuffers = codec.getOutputBuffers();
					return 0;
				}
				// No free input buffer yet: drain output until one frees up
				int outputBufferIndex = codec.dequeueOutputBuffer(info, 0);
				if (outputBufferIndex >= 0) {
					codec.releaseOutputBuffer(outputBufferIndex, true);
					continue;
				}
				if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
					outputBuffers = codec.getOutputBuffers();
			}
		}
		return 0;
	}

	/**
	 * This is the destination rectangle for drawing frames. setAspect replaces it, and pinching
	 * grows or shrinks it.
	 */
	static Rect fullscreen = new Rect();

	/**
	 * With what 0, stop and dismiss are raised, the status figures are reset and the repeat or
	 * shuffle follow-up runs. With 1, stop is raised and the status is reset, but dismiss is left
	 * alone. With 2, dismiss is set and started is raised with no reset. Any other value sets
	 * dismiss and resets the status. Globals.next requests are carried out later by the poll on
	 * the UI thread.
	 */
	public static void stop(int what) {
		if((what==0) || (what==1))
			Globals.stop=1;
		if(what!=1)
		Globals.dismiss = 1;
		if (what == 2) {
			Globals.started = 1;
		} else {
			Globals.pts=0;
			Globals.len=0;
			Globals.percent=0;
			Globals.cache=0;
			Globals.pause=0;
			if (what == 0) {
				// Shuffle is tested before the repeat modes. Repeat 0 advances only inside a real
				// playlist, and repeat 2 without a list restarts the current item.
				if (Globals.repeat == 1)
					start(Globals.playing);
				else if (Globals.shuffle)
					Globals.next = 3;
				else if (Globals.repeat==0)
					{
					if (!Globals.playlist.equalsIgnoreCase(".noplaylist"))
						Globals.next = 1;
					}
				else if (Globals.repeat == 2)
					if (Globals.playlist.equalsIgnoreCase(".noplaylist"))
						start(Globals.playing);
					else
						Globals.next = 2;
				
			}

		}

	}

	/**
	 * ".filelist" steps the native playlist, and ".youtube" moves to the next entry of
	 * Globals.listarray. Any other name asks the playlist database, where an empty string means
	 * there is no next item.
	 */
	public void next(int repeat) {

		if (Globals.playlist.equalsIgnoreCase(".filelist")) {
			nativeCommand("pt_step 1");
		} else if (Globals.playlist.equalsIgnoreCase(".youtube")) {
			// If the current item is not found, indexOf gives -1, so a non-empty list starts from
			// entry 0. An empty list plays nothing, because -1 < -1 is false.
			int yt=Globals.listarray.indexOf(Globals.playing);
			if(yt<Globals.listarray.size()-1){
				start(Globals.listarray.get(yt+1));
			} 
		} else {
			DataHelper_playlist dh = new DataHelper_playlist(this);
			String data = dh.getNext(Globals.playlist, Globals.playing, repeat);
			dh.close();
			if (!data.equalsIgnoreCase(""))
				start(data);
		}

	}


	public void prev() {

		if (Globals.playlist.equalsIgnoreCase(".filelist")) {
			nativeCommand("pt_step -1");
		} else if (Globals.playlist.equalsIgnoreCase(".youtube")) {
			int yt=Globals.listarray.indexOf(Globals.playing);
			// An item that is missing (-1) or is the first entry (0) leads to no action.
			if(yt>0){
				start(Globals.listarray.get(yt-1));
			} 
		} else {
			DataHelper_playlist dh = new DataHelper_playlist(this);
			String data = dh.getPrev(Globals.playlist, Globals.playing, 0);
			dh.close();
			if (!data.equalsIgnoreCase(""))
				start(data);
		}

	}

	/**
	 * For ".youtube" this steps forward exactly as next() does, with no random pick; for
	 * ".filelist" it does nothing.
	 */
	public void shuffle() {
		if (Globals.playlist.equalsIgnoreCase(".filelist")) {

		} else if (Globals.playlist.equalsIgnoreCase(".youtube")) {
			int yt=Globals.listarray.indexOf(Globals.playing);
			if(yt<Globals.listarray.size()-1){
				start(Globals.listarray.get(yt+1));
			} 

		} else {
			DataHelper_playlist dh = new DataHelper_playlist(this);
			String data = dh.getShuffle(Globals.playlist);
			dh.close();
			if (!data.equalsIgnoreCase(""))
				start(data);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Each call flips FLAG_FULLSCREEN, so calling it twice restores the original state.
	 */
	void hide() {
		if ((getWindow().getAttributes().flags & (LayoutParams.FLAG_FULLSCREEN)) == 0) {
			getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(LayoutParams.FLAG_FULLSCREEN);
		}
	}	

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true marks the gesture as handled, and clearing last starts a fresh brightness
		// drag.
		last = 0;
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling is ignored when it drifts more than 250 px vertically. It must move at least 60
		// px horizontally at more than 50 px/s. A drag from x 100 to 400 sends nativeTouch(30, 0),
		// and the reverse drag sends -30. Exceptions inside the try are swallowed.
		int ev1X = (int) e1.getX();
		int ev2X = (int) e2.getX();
		try {
			// Horizontal move
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					nativeTouch((ev2X-ev1X)/10,0);
                
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					nativeTouch((ev2X-ev1X)/10,0);
			} else if (e1.getY() < e2.getY() || e1.getY() > e2.getY()) {
			}
		} catch (Exception e) {
			// do nothing
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Only steps with almost no horizontal movement count. now is the total vertical offset
		// from the down point, and each 15 px beyond the last step changes brightness by 10.
		// Dragging upward brightens: with last at -20 and now at -40, 20 > 15 adds 10 and last
		// becomes -40.
		if (distanceX > -1 && distanceX < 1) {
			float now = e2.getY() - e1.getY();
			if (last == 0)
				last = e2.getY() - e1.getY();
			if (last - now > 15) {
				setBrightness(10);
				last = now;
			} else if ((last - now) < -15) {
				setBrightness(-10);
				last = now;
			}
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * The control bar and the top title appear and disappear together.
	 */
	void hideControls() {
		LinearLayout llbar = (LinearLayout) findViewById(R.id.lview);
		if (llbar.getVisibility() == View.GONE) {
			llbar.setVisibility(View.VISIBLE);
			status_top.setVisibility(View.VISIBLE);
		} else {
			llbar.setVisibility(View.GONE);
			status_top.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		hideControls();
		return true;
	}

	/**
	 * The size is stored before setAspect, because aspect mode 0 derives the ratio from Globals.w
	 * and Globals.h. The new RGB_565 bitmap is returned to the native caller.
	 */
	public static Bitmap jnativeConfig(int w, int h) {
		Globals.isvideo=1;
		Globals.w = w;
		Globals.h = h;
		setAspect();
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		return mBitmap;
	}

	static void aoplay(int buff)
	{
	}
	
	/**
	 * A channel count of 1 or 2 picks mono or stereo. The track buffer is twice the platform
	 * minimum, so a minimum of 4096 gives 8192, which is also returned. The writer thread calls
	 * getdata() repeatedly, writes 1024 bytes whenever it returns 1, and checks mexit after each
	 * pass.
	 */
	static int aoinit(int rate, int channels) {
		int channelConfiguration = 0;
		mexit=0;	
		if (channels == 1)
			channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
		else if (channels == 2)
			channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
			
		int outsize = AudioTrack.getMinBufferSize(rate, channelConfiguration,
				AudioFormat.ENCODING_PCM_16BIT);

		outsize = outsize * 2;

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate,
				channelConfiguration, AudioFormat.ENCODING_PCM_16BIT, outsize,
				AudioTrack.MODE_STREAM);				
		
		audioTrack.play();

		myThread = new Thread() {
			public void run() {
				while (true) {
					if(getdata()==1){
	        		if (audioBuffer.hasArray()) {
	                    // When the buffer has a backing array, the chunk is written straight from
	                    // it. Otherwise the relative get moves the position, and clear() resets it
	                    // so that the next get starts again at 0.
	                    audioTrack.write(audioBuffer.array(), 0, 1024);
	            	} else {
	                    audioBuffer.get(tmpBuffer, 0, 1024);
	                    audioTrack.write(tmpBuffer, 0, 1024);
	                    audioBuffer.clear();
	            	}}
	        		if(mexit==1)
	        			break;
				}
			}
		};
		
		myThread.start();

		return outsize;
	}


	
	static void aouninit()
	{
		// The writer thread checks mexit only after each iteration, so it may make one more write
		// before leaving; the track is released only once it has left.
		mexit=1;
        try {
            myThread.join();
        } catch (Exception e) { }
		audioTrack.stop();
		audioTrack.release();		
	}
	
	static int init(int w, int h) {
			return 0;
	}

	/**
	 * The Handler is created with the activity on the UI thread, so mUpdateTimeTask can touch
	 * views.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onDestroy() {
		// Removes the pending poll so that it cannot run against a destroyed activity.
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onDestroy();
	}

	/**
	 * This counts poll ticks; every fifth tick clears the status text and the back-press count.
	 */
	int sec = 0;
	
	/**
	 * Draws only when MPlayerService.update() returns 1 and the surface is visible. It clears to
	 * black and scales mBitmap into fullscreen. If lockCanvas returns null, that frame is skipped.
	 */
	public static void update() {

		if (MPlayerService.update()==1 && visible) {
			Canvas c = surfaceView.getHolder().lockCanvas();
			if (c != null) {
				c.drawColor(Color.BLACK);
				c.drawBitmap(mBitmap, null, fullscreen,null);
				surfaceView.getHolder().unlockCanvasAndPost(c);
			}
		}
		
	}
	public static void jnativeDeconfig() {
		Globals.isvideo=0;
		mBitmap.recycle();
	}

	/**
	 * Fits the chosen ratio inside the surface, keeps the size even and centres it, while mode 3
	 * fills the surface. For example, a 1920x1080 surface at 4:3 gives a height of 1440, which is
	 * too tall, so the width becomes 1440, x = 240 and the rectangle is (240, 0, 1680, 1080).
	 */
	static void setAspect() {

		int surfaceWidth = surfaceView.getWidth();
		int surfaceHeight = surfaceView.getHeight();
		int width = surfaceWidth;
		int height = surfaceHeight;
		float window_aspect = 1.0f;
		if (Globals.aspect == 0)
			window_aspect = (float) Globals.w / Globals.h;
		else if (Globals.aspect == 1)
			window_aspect = (4f / 3f);
		else if (Globals.aspect == 2)
			window_aspect = (16f / 9f);
		else if (Globals.aspect == 3) {
			fullscreen = new Rect(0, 0, width, height);
			return;
		}
		int tmpheight = (int) (width / window_aspect);
		// Adding the remainder rounds an odd size up to the next even number, so 721 becomes 722.
		tmpheight += tmpheight % 2;
		if (tmpheight > height) {
			width = (int) (height * window_aspect);
			width += width % 2;
		} else {
			height = tmpheight;
		}

		int x = 0;
		int y = 0;
		if (width < surfaceWidth)
			x = (surfaceWidth - width) / 2;
		if (height < surfaceHeight)
			y = (surfaceHeight - height) / 2;
		fullscreen = new Rect(x, y, x + width, y + height);


	}

	/**
	 * Runs every second on the UI thread. When a call starts, it records whether playback was
	 * already paused and pauses if it was not. When the call ends, it sends the toggle again only
	 * if playback was running before the call and is paused now. Each Globals request flag is
	 * cleared before it is acted on, so each request runs once.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			int ts = tm.getCallState();
			if (ts > 0 && Globals.callState == 0) {
				Globals.callState = ts;
				Globals.wepause = Globals.pause;
				if (Globals.pause == 0)
					nativeCommand("pause");
			}
			if (ts == 0 && Globals.callState > 0) {
				Globals.callState = ts;
				if ((Globals.wepause == 0) && (Globals.pause == 1))
					nativeCommand("pause");

			}
			if (Globals.next == 1) {
				Globals.next = 0;
				next(1);
			}
			if (Globals.next == 2) {
				Globals.next = 0;
				next(2);
			}
			if (Globals.next == 3) {
				Globals.next = 0;
				shuffle();
			}
			
			if (Globals.stop == 1) {
				// The popup is told to hide before the service is stopped.
				startService(new Intent(MPlayer.this, MPlayerService.class).putExtra("text","__popup_hide"));
				stopService(new Intent(MPlayer.this, MPlayerService.class));
				Globals.stop=0;
			}
			if (Globals.started == 1) {
				startService(new Intent(MPlayer.this, MPlayerService.class).putExtra("text",getName(Globals.playing)));
				Globals.started=0;
			}
			if(Globals.dismiss==2)
				status.setText("Loading...");
			// The controls are refreshed only when Globals.full is 0; the keep-screen-on update
			// below runs on every tick.
			if (Globals.full==0)
			{
				switch (Globals.repeat) {
				case 0:
					repeat_status.setText("");
					break;
				case 1:
					repeat_status.setText("1");
					break;
				case 2:
					repeat_status.setText("All");
					break;
				}
	
				if (Globals.shuffle)
					shuffle_status.setText("On");
				else
					shuffle_status.setText("");

			timeline.setProgress(Globals.percent);
			timeline.setSecondaryProgress(Globals.cache);
			timebar1.setText(String.format("%02d:%02d:%02d",
					Globals.pts / 3600, (Globals.pts / 60) % 60,
					(Globals.pts) % 60));
			timebar2.setText(String.format("%02d:%02d:%02d",
					Globals.len / 3600, (Globals.len / 60) % 60,
					(Globals.len) % 60));
			status_top.setText(getName(Globals.playing));
				if((Globals.pause==0) && (Globals.pts>0))
					play.setImageResource(R.drawable.npause);
				else
					play.setImageResource(R.drawable.avplay);
				
			}
				
			// The screen stays on only while video is playing and not paused.
			if((Globals.pause==0) && (Globals.isvideo==1))
				MPlayer.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else
				MPlayer.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
			
			sec++;
			if (sec > 4) {
				if (Globals.dismiss != 2)
					status.setText("");
				backCount = 0;
				sec = 0;
			}
			if (Globals.message != "") {
				Toast toast = Toast.makeText(getApplicationContext(),
						Globals.message + ". Please check internet connection!!!",
						Toast.LENGTH_LONG);
				toast.show();
				Globals.message = "";
			}

			// Reschedules itself, keeping the loop going until onDestroy.
			mHandler.postDelayed(this, 1000);
		}
	};

    /**
     * Applies an equalizer selection the same way the equalizer dialog does: through setEq, and
     * then by storing it in Globals.eqid.
     */
    public class MyOnItemSelectedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			setEq(pos);
            Globals.eqid = pos;
		}

		public void onNothingSelected(AdapterView<?> parent) {
		  // Do nothing.
		}
    }


	/**
	 * Each scale event moves every edge of fullscreen by 2 px, whatever the size of the scale
	 * factor. Spreading changes (240, 0, 1680, 1080) to (238, -2, 1682, 1082). The next setAspect
	 * call discards these changes.
	 */
	public class simpleOnScaleGestureListener extends
			SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			int fact = 2;
			if (detector.getScaleFactor() > 1) {
				fullscreen.set(fullscreen.left - fact, fullscreen.top - fact,
						fullscreen.right + fact, fullscreen.bottom + fact);
			} else {
				fullscreen.set(fullscreen.left + fact, fullscreen.top + fact,
						fullscreen.right - fact, fullscreen.bottom - fact);
			}

			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}

	}

	/**
	 * A non-empty entry sets the playlist to ".noplaylist", so that stop() with repeat 0 does not
	 * advance to another item, and then plays the trimmed text. Every button path that finishes
	 * closes the dialog.
	 */
	public void showURL() {

		final Dialog dialog2 = new Dialog(this);

		dialog2.setContentView(R.layout.openurl);

		dialog2.setTitle("Open URL");

		dialog2.setCancelable(true);

		final EditText edit = (EditText) dialog2.findViewById(R.id.url_url);

		Button clear = (Button) dialog2.findViewById(R.id.bclear);
		// set up button
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.setText("");
			}
		});

		Button cancel = (Button) dialog2.findViewById(R.id.bcancel);
		// set up button
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		Button add = (Button) dialog2.findViewById(R.id.badd_url);
		// set up button
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edit.getText().toString().compareTo("") != 0) {
					Globals.playlist=".noplaylist";
					start(edit.getText().toString().trim());
				}
				dialog2.dismiss();
			}
		});
		// show dialog
		dialog2.show();

	}
	int backCount=0;

	/**
	 * My Options Menu Creation and Selection
	 */
	public void showActionMenu(View view) {
		// The action ids do not follow the display order; the listener dispatches on the id. Ids 2
		// to 5 set Globals.aspect to 2, 1, 0 and 3 and then recompute fullscreen.
		QuickAction quickAction = new QuickAction(this,1);
		quickAction.addActionItem(new ActionItem(9,"Youtube",null));
		quickAction.addActionItem(new ActionItem(0,"Open URL",null));
		quickAction.addActionItem(new ActionItem(8,"Change Audio Language",null));
		quickAction.addActionItem(new ActionItem(1,"Pop-Up",null));
		quickAction.addActionItem(new ActionItem(2,"16:9",null));
		quickAction.addActionItem(new ActionItem(3,"4:3",null));
		quickAction.addActionItem(new ActionItem(4,"Noraml",null));
		quickAction.addActionItem(new ActionItem(5,"Fill",null));
		quickAction.addActionItem(new ActionItem(6,"Equalizer",null));
		quickAction.addActionItem(new ActionItem(7,"Screenshot",null));	
		quickAction.addActionItem(new ActionItem(10,"Switch Subtitle",null));
		quickAction.addActionItem(new ActionItem(11,"Speed",null));

		quickAction.setOnActionItemClickListener(new OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source,int pos, int actionId) {
				if(actionId==0) {
					showURL();
				}									
				if(actionId==1) {
					startService(new Intent(MPlayer.this, MPlayerService.class).putExtra("text","__popup"));
				}				
				if(actionId==2) {
					Globals.aspect=2;					
					setAspect();
				}
				if(actionId==3) {
					Globals.aspect=1;					
					setAspect();
				}
				if(actionId==4) {
					Globals.aspect=0;					
					setAspect();
				}						
				if(actionId==5) {
					Globals.aspect=3;					
					setAspect();
				}
				if(actionId==6) {
					equ_dialog();
				}
				if(actionId==7) {
					screenShot();
				}	
				
				if(actionId==8) {
					nativeCommand("switch_audio");
				}
				
				if(actionId==9) {
					showYoutube();
				}
				if(actionId==10) {
					nativeCommand("sub_select");
				}
				if(actionId==11) {
					speed_dialog();
				}

			}
		});
		quickAction.show(view);

	}
	
    private SeekBar.OnSeekBarChangeListener oTimeline = new SeekBar.OnSeekBarChangeListener() {
	
    	// Only drags by the user seek. The poll's setProgress calls arrive with fromUser false, so
    	// they never send a seek command back.
    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    		if(fromUser)
    		nativeCommand("seek "+progress+ " 1");
    	}
	
    	public void onStartTrackingTouch(SeekBar sb) {
    	}
    	
    	public void onStopTrackingTouch(SeekBar sb) {
    	}
    };
    
    
	public void showYoutube() {
		Intent myIntent = new Intent(MPlayer.this, youtube.class);
		this.startActivity(myIntent);
	}
    
	
	/**
	 * Requires a live mBitmap. It sends "pause" only when playback is running, because the command
	 * toggles. The preview and the saved JPEG both use mBitmap itself, at quality 100, written to
	 * the path typed into the dialog.
	 */
	public void screenShot() {		
		if(mBitmap!=null)
			if(!mBitmap.isRecycled())	{
			if(Globals.pause==0)
				nativeCommand("pause");
			final Dialog dialog = new Dialog(MPlayer.this);
			dialog.setContentView(R.layout.capture);
			dialog.setTitle("Screen Shot");
			dialog.setCancelable(true);

			final EditText edit1 = (EditText) dialog.findViewById(R.id.ecapture1);
			final ImageView ss_view = (ImageView) dialog.findViewById(R.id.ss_view);
			ss_view.setImageBitmap(mBitmap);
			Button capture_ok = (Button) dialog.findViewById(R.id.bcapture_ok);
			// set up button
			capture_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						File file = new File(edit1.getText().toString());  
						// The stream is closed even when compress throws, and any failure shows a
						// toast before the dialog closes.
						try (OutputStream fOut = new FileOutputStream(file)) {
							mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						}
					}
					catch (Exception e) {
						Toast.makeText(MPlayer.this, "Failed to save screenshot", Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				}
			});
			Button capture_cancel = (Button) dialog.findViewById(R.id.bcapture_cancel);
			// set up button
			capture_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// show dialog
			dialog.show();
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		visible = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		visible = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing visible stops update() from locking the canvas of a destroyed surface.
		visible = false;
	}

}
