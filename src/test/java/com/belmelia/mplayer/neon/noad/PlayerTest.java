/*
 * Runs the player's settings popup, its dialogs, keys, touch gestures and phone-call states
 * against a live MPlayer activity. It checks Globals, the video rect MPlayer.fullscreen and the
 * screen. Media.menu clicks the settings button and taps the popup row whose title matches; the
 * test then reaches the opened dialog through ShadowDialog.getLatestDialog. Playback tests start a
 * generated WAV or Y4M with MPlayer.start and wait on the engine's thread with Media.until.
 * Media.reset before and after each test stops playback and clears Globals.
 */
package com.belmelia.mplayer.neon.noad;

import static com.belmelia.mplayer.neon.noad.Media.menu;
import static com.belmelia.mplayer.neon.noad.Media.tick;
import static com.belmelia.mplayer.neon.noad.Media.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The player screen's settings menu, as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	MPlayer p;

	@Before
	public void open() throws Exception {
		p = Robolectric.buildActivity(MPlayer.class).setup().get();
		Media.reset(p);
	}

	@After
	public void close() throws Exception {
		Media.reset(p);
	}

	/** The list that the latest dialog shows. */
	static ListView dialogList() {
		// The dialog's list is the first child of its custom area. BrowserTest also uses this
		// helper for the search filters.
		return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
	}

	@Test
	public void openUrlClearsCancelsAndPlaysTheTrimmedTextAlone() {
		// Set beforehand to show that opening a URL switches the playlist to ".noplaylist".
		Globals.playlist = "Default";
		menu(p, "Open URL");
		Dialog d = ShadowDialog.getLatestDialog();
		EditText url = (EditText) d.findViewById(R.id.url_url);
		url.setText("x");
		d.findViewById(R.id.bclear).performClick();
		assertEquals("", url.getText().toString());
		// With an empty field the add button still closes the dialog, but nothing starts.
		d.findViewById(R.id.badd_url).performClick();
		assertFalse(d.isShowing());
		assertEquals("an empty field is ignored", "", Globals.playing);

		menu(p, "Open URL");
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.bcancel).performClick();
		assertFalse(d.isShowing());

		menu(p, "Open URL");
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.url_url)).setText("  http://host/a.mp4 ");
		// Leading and trailing spaces are trimmed from the text before it plays.
		d.findViewById(R.id.badd_url).performClick();
		assertEquals("http://host/a.mp4", Globals.playing);
		assertEquals(".noplaylist", Globals.playlist);
	}

	@Test
	public void aspectItemsEqualizerAndYoutube() {
		// The rect checks are worked out from the surface size the test environment gives.
		int w = MPlayer.surfaceView.getWidth(), h = MPlayer.surfaceView.getHeight();
		menu(p, "16:9");
		assertEquals(2, Globals.aspect);
		// 16:9 and 4:3 keep the surface width and derive the height. On a 1080-wide surface that
		// is 607 and 810 px, asserted within 2 px for rounding.
		assertEquals(w * 9 / 16, MPlayer.fullscreen.height(), 2);
		menu(p, "4:3");
		assertEquals(1, Globals.aspect);
		assertEquals(w * 3 / 4, MPlayer.fullscreen.height(), 2);
		menu(p, "Fill");
		assertEquals(new Rect(0, 0, w, h), MPlayer.fullscreen);
		// The title is looked up exactly as the menu shows it.
		menu(p, "Noraml");
		assertEquals(0, Globals.aspect);

		Globals.eqid = 3;
		menu(p, "Equalizer");
		ListView presets = dialogList();
		assertEquals(20, presets.getCount());
		// The preset list opens with Globals.eqid checked. A tap both stores the new id and moves
		// the check to it.
		assertEquals(3, presets.getCheckedItemPosition());
		shadowOf(presets).performItemClick(13);
		assertEquals(13, Globals.eqid);
		assertEquals(13, presets.getCheckedItemPosition());

		menu(p, "Youtube");
		// The Youtube item starts the youtube activity.
		assertEquals(youtube.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void screenshotPausesShowsTheFrameAndWritesAJpeg() throws Exception {
		// 40 frames at 10 fps is 4 s, which leaves time for the screenshot steps before the clip
		// ends.
		MPlayer.start(Media.y4m(new File(p.getCacheDir(), "clip.y4m"), 64, 48, 40).getPath());
		until(() -> Globals.isvideo == 1 && Globals.pts >= 1);
		menu(p, "Screenshot");
		// Taking a screenshot pauses playback before the dialog is used.
		until(() -> Globals.pause == 1);
		Dialog d = ShadowDialog.getLatestDialog();
		File jpeg = new File(p.getCacheDir(), "shot.jpg");
		((EditText) d.findViewById(R.id.ecapture1)).setText(jpeg.getPath());
		d.findViewById(R.id.bcapture_ok).performClick();
		assertFalse(d.isShowing());
		// The JPEG is written at the video's own 64 px width, not at the screen's width.
		assertEquals(64, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());

		menu(p, "Screenshot");
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.bcapture_cancel).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void speedChoicesReachTheEngine() throws Exception {
		MPlayer.start(Media.wav(new File(p.getCacheDir(), "long.wav"), 6000).getPath());
		// A len of 6 shows the 6000 ms file is loaded before the speed changes.
		until(() -> Globals.len == 6);
		menu(p, "Speed");
		ListView speeds = dialogList();
		assertEquals("Double", ((TextView) speeds.getAdapter().getView(4, null, speeds)).getText().toString());
		shadowOf(speeds).performItemClick(4);
		// At double speed, 2.1 s of real time should play about 4 s of media. The bound of 3
		// allows for timing slack, and normal speed would reach only 2.
		Thread.sleep(2100);
		assertTrue("at double speed 2 s play 4 s", Globals.pts >= 3);
	}

	@Test
	public void theTimerEndsWithItsScreen() {
		ActivityController<MPlayer> c = Robolectric.buildActivity(MPlayer.class).setup();
		TextView time = (TextView) c.get().findViewById(R.id.timebar1);
		c.pause().stop().destroy();
		Globals.pts = 3725;
		tick(2);
		// After destroy, the timer must no longer write to the old screen; 3725 s would have shown
		// as 01:02:05.
		assertNotEquals("01:02:05", time.getText().toString());
	}

	/**
	 * Builds a touchscreen MotionEvent from x,y pairs, one pointer per pair with ids 0, 1 and so
	 * on. All events share down time 0 and take the event time t.
	 */
	static MotionEvent touch(long t, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void keysAndGestures() throws Exception {
		MPlayer.start(Media.wav(new File(p.getCacheDir(), "long.wav"), 6000).getPath());
		until(() -> Globals.pts >= 2);
		TextView status = (TextView) p.findViewById(R.id.status);
		AudioManager am = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
		// The volume starts at 5 so the up key has room to raise it. The status then shows the new
		// level.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		p.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume + 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Volume : " + (volume + 1), status.getText().toString());

		// a horizontal fling to the left seeks back a tenth of its length in seconds
		p.onTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 300, 200));
		p.onTouchEvent(touch(10, MotionEvent.ACTION_MOVE, 150, 200));
		p.onTouchEvent(touch(20, MotionEvent.ACTION_UP, 0, 200));
		// By the rule above, a 300 px fling asks for 30 s back, more than the 2 s or so played, so
		// the position lands at 0.
		until(() -> Globals.pts == 0);

		// a tap hides the controls, the next shows them
		for (int visibility : new int[] { View.GONE, View.VISIBLE }) {
			p.onTouchEvent(touch(100, MotionEvent.ACTION_DOWN, 50, 50));
			p.onTouchEvent(touch(120, MotionEvent.ACTION_UP, 50, 50));
			// Each tap toggles the controls; the first tap hides lview and the second shows it
			// again.
			assertEquals(visibility, p.findViewById(R.id.lview).getVisibility());
		}

		// an upward drag brightens by 10 a step, up to 100
		Globals.brightness = 95;
		p.onTouchEvent(touch(200, MotionEvent.ACTION_DOWN, 100, 400));
		p.onTouchEvent(touch(210, MotionEvent.ACTION_MOVE, 100, 350));
		p.onTouchEvent(touch(220, MotionEvent.ACTION_MOVE, 100, 330));
		p.onTouchEvent(touch(230, MotionEvent.ACTION_UP, 100, 330));
		// From 95, one step of 10 would reach 105, which is capped at 100. The window receives
		// that as a brightness of 1.0.
		assertEquals(100, Globals.brightness);
		assertEquals(1f, p.getWindow().getAttributes().screenBrightness, 0.001f);

		// a pinch out grows the picture's rect by 2 px each side a step (its first step shrinks)
		Rect before = new Rect(MPlayer.fullscreen);
		p.onTouchEvent(touch(300, MotionEvent.ACTION_DOWN, 100, 200));
		p.onTouchEvent(touch(300, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 400, 200));
		for (int i = 1; i <= 3; i++)
			p.onTouchEvent(touch(300 + 10 * i, MotionEvent.ACTION_MOVE, 100 - 50 * i, 200, 400 + 50 * i, 200));
		// The fingers start 300 px apart and spread 100 px further with each move. The first move
		// shrinks the width by 4 and the next two grow it by 4 each, so the net change is +4.
		assertEquals(before.width() + 4, MPlayer.fullscreen.width());

		// back once warns, twice stops playback and the service and closes
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			p.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		// The first back press only shows a toast and leaves the screen open.
		assertEquals("Press again to exit!!!", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			p.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		assertTrue(p.isFinishing());
		assertEquals(MPlayerService.class.getName(),
				shadowOf(p.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The second press ends playback too, leaving len 0 and stop 1.
		until(() -> Globals.len == 0 && Globals.stop == 1);
	}

	@Test
	public void anIncomingCallPausesAndItsEndResumesOnlyWhatItPaused() throws Exception {
		MPlayer.start(Media.wav(new File(p.getCacheDir(), "long.wav"), 6000).getPath());
		until(() -> Globals.len == 6);
		TelephonyManager tm = (TelephonyManager) p.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		tick(1);
		// A ringing call pauses playback. Going back to idle resumes it, because the call was what
		// paused it.
		until(() -> Globals.pause == 1);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		tick(1);
		until(() -> Globals.pause == 0 && Globals.pts >= 1);

		p.findViewById(R.id.play).performClick();
		until(() -> Globals.pause == 1);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		tick(1);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		tick(1);
		Thread.sleep(200);
		// Here the user paused before the call, so the call's end must not resume playback.
		assertEquals("paused by the user, it stays paused", 1, Globals.pause);
	}
}
