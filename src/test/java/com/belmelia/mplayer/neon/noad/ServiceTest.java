package com.belmelia.mplayer.neon.noad;

import static com.belmelia.mplayer.neon.noad.Media.tick;
import static com.belmelia.mplayer.neon.noad.Media.until;
import static com.belmelia.mplayer.neon.noad.PlayerTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** MPlayerService as MPlayer drives it: the notification and the pop-up window. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	static boolean shown(WindowManager wm, MPlayerService s) {
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(s.mOverlay);
	}

	@Test
	public void notificationWhilePlayingAndPopupGestures() throws Exception {
		MPlayer p = Robolectric.buildActivity(MPlayer.class).setup().get();
		Media.reset(p);
		MPlayer.start(Media.wav(new File(p.getCacheDir(), "tone.wav"), 6000).getPath());
		until(() -> Globals.pts >= 1);
		tick(1);
		Intent started = shadowOf(p.getApplication()).getNextStartedService();
		MPlayerService s = Robolectric.buildService(MPlayerService.class, started).create().startCommand(0, 1).get();
		Notification note = shadowOf(s).getLastForegroundNotification();
		assertEquals("avplayer", note.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("tone.wav", note.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MPlayer.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

		Media.menu(p, "Pop-Up");
		s.onStartCommand(shadowOf(p.getApplication()).getNextStartedService(), 0, 2);
		WindowManager wm = (WindowManager) s.getSystemService(WindowManager.class);
		assertTrue(shown(wm, s));
		assertEquals(200, s.mOverlay.getLayoutParams().width);

		// a pinch out grows it by 4 px a step (its first step shrinks)
		s.mOverlay.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 10, 100));
		s.mOverlay.dispatchTouchEvent(touch(0, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 100, 190, 100));
		for (int i = 1; i <= 3; i++)
			s.mOverlay.dispatchTouchEvent(touch(10 * i, MotionEvent.ACTION_MOVE, 10 - 30 * i, 100, 190 + 30 * i, 100));
		s.mOverlay.dispatchTouchEvent(touch(40, MotionEvent.ACTION_CANCEL, 0, 100));
		assertEquals(204, s.mOverlay.getLayoutParams().height);
		// pinching in, it keeps a size of its own
		s.mOverlay.dispatchTouchEvent(touch(50, MotionEvent.ACTION_DOWN, 0, 100));
		s.mOverlay.dispatchTouchEvent(touch(50, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 100, 400, 100));
		for (int i = 1; i <= 80; i++)
			s.mOverlay.dispatchTouchEvent(touch(50 + i, MotionEvent.ACTION_MOVE, i, 100, 400 - i, 100));
		s.mOverlay.dispatchTouchEvent(touch(140, MotionEvent.ACTION_CANCEL, 0, 100));
		assertTrue(s.mOverlay.getLayoutParams().width > 0 && s.mOverlay.getLayoutParams().height > 0);
		// a tap moves it to the next corner
		s.mOverlay.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 50, 50));
		s.mOverlay.dispatchTouchEvent(touch(20, MotionEvent.ACTION_UP, 50, 50));
		int gravity = ((WindowManager.LayoutParams) s.mOverlay.getLayoutParams()).gravity;
		assertTrue(gravity == (Gravity.LEFT | Gravity.TOP) || gravity == (Gravity.RIGHT | Gravity.TOP));
		// a fling to the left seeks back
		until(() -> Globals.pts >= 2);
		s.mOverlay.dispatchTouchEvent(touch(100, MotionEvent.ACTION_DOWN, 190, 50));
		s.mOverlay.dispatchTouchEvent(touch(110, MotionEvent.ACTION_MOVE, 100, 50));
		s.mOverlay.dispatchTouchEvent(touch(120, MotionEvent.ACTION_UP, 10, 50));
		until(() -> Globals.pts == 0);
		// a long press closes it
		s.mOverlay.dispatchTouchEvent(touch(200, MotionEvent.ACTION_DOWN, 50, 50));
		tick(2);
		assertFalse(shown(wm, s));

		// playback stops: the pop-up is hidden and the service stopped
		Media.menu(p, "Pop-Up");
		s.onStartCommand(shadowOf(p.getApplication()).getNextStartedService(), 0, 3);
		p.findViewById(R.id.stop).performClick();
		until(() -> Globals.stop == 1);
		tick(1);
		s.onStartCommand(shadowOf(p.getApplication()).getNextStartedService(), 0, 4);
		assertFalse(shown(wm, s));
		assertEquals(MPlayerService.class.getName(),
				shadowOf(p.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
