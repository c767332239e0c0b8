/*
 * Plays generated WAV, Y4M and M3U files through MPlayer.start and the activity's buttons, then
 * checks the state the engine publishes in Globals and what the screen shows. The engine runs on
 * its own thread in real time, so tests wait with Media.until and Thread.sleep. Media.tick
 * advances the main looper to run the once-a-second timer, which turns engine state into screen
 * text and acts on track ends. Media.reset runs before and after each test. Tests that reset
 * partway through set Globals.playlist again, because reset puts it back to ".noplaylist".
 */
package com.belmelia.mplayer.neon.noad;

import static com.belmelia.mplayer.neon.noad.Media.tick;
import static com.belmelia.mplayer.neon.noad.Media.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Playback through MPlayer and the engine's stand-in, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	MPlayer p;
	File dir;

	@Before
	public void open() throws Exception {
		p = Robolectric.buildActivity(MPlayer.class).setup().get();
		// Generated media goes into the activity's cache folder.
		dir = p.getCacheDir();
		Media.reset(p);
	}

	@After
	public void close() throws Exception {
		Media.reset(p);
	}

	String text(int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	@Test
	public void wavFromViewIntentPlaysAndEnds() throws Exception {
		File wav = Media.wav(new File(dir, "tone.wav"), 2000);
		// Builds a new activity from a VIEW intent with a file URI; the test expects it to start
		// playing that file while being built.
		p = Robolectric.buildActivity(MPlayer.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(wav))).setup().get();
		assertEquals(wav.getPath(), Globals.playing);
		until(() -> Globals.pts >= 1);
		// The audio track is opened at the WAV's own 8000 Hz rate.
		assertEquals(8000, MPlayer.audioTrack.getSampleRate());
		tick(1);
		assertEquals("tone.wav", text(R.id.status_top));
		assertNotEquals("Loading...", text(R.id.status));
		// One second into the 2 s file, timebar1 shows the position and timebar2 the length. The
		// timeline should be near half, checked as at least 40 to allow for timing.
		assertEquals("00:00:01", text(R.id.timebar1));
		assertEquals("00:00:02", text(R.id.timebar2));
		assertTrue(((SeekBar) p.findViewById(R.id.seekbar_font)).getProgress() >= 40);

		until(() -> Globals.stop == 1);
		tick(1);
		// Once the file has ended, the timer shows a zero length and stops MPlayerService.
		assertEquals("00:00:00", text(R.id.timebar2));
		assertEquals(MPlayerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void playPauseStopAndTimelineDrag() throws Exception {
		File wav = Media.wav(new File(dir, "long.wav"), 4000);
		MPlayer.start(wav.getPath());
		until(() -> Globals.pts >= 1);
		p.findViewById(R.id.play).performClick();
		until(() -> Globals.pause == 1);
		int paused = Globals.pts;
		// Sleeps longer than the one-second step of pts, so a clock that kept running would have
		// changed it.
		Thread.sleep(1200);
		assertEquals(paused, Globals.pts);
		p.findViewById(R.id.play).performClick();
		until(() -> Globals.pause == 0);

		SeekBar timeline = (SeekBar) p.findViewById(R.id.seekbar_font);
		// Calls the listener directly with fromUser true, as a drag would, asking for 75 percent
		// of the 4 s file.
		shadowOf(timeline).getOnSeekBarChangeListener().onProgressChanged(timeline, 75, true);
		until(() -> Globals.percent >= 75);

		p.findViewById(R.id.stop).performClick();
		until(() -> Globals.stop == 1 && Globals.pts == 0);
		tick(1);
		assertEquals(MPlayerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

		// nothing plays: play restarts the last item
		p.findViewById(R.id.play).performClick();
		// A len of 4 is long.wav's 4000 ms, which shows that play reopened the last file.
		until(() -> Globals.len == 4);
		assertEquals(wav.getPath(), Globals.playing);
	}

	@Test
	public void audioOutputEndsItsWriterThreadBeforeItReturns() {
		MPlayer.aoinit(8000, 1);
		MPlayer.aouninit();
		// Checked right after the call returns, so aouninit itself must have ended the writer
		// thread.
		assertFalse(MPlayer.myThread.isAlive());
	}

	/** Stores a playlist "P" of three short WAVs and returns their paths. */
	String[] storedPlaylist() throws Exception {
		String[] files = new String[3];
		DataHelper_playlist dh = new DataHelper_playlist(p);
		dh.insert_playlist("P");
		for (int i = 0; i < 3; i++) {
			// Each file is 300 ms, so a track ends well within the 1 s that playToEndThenAnother
			// waits.
			files[i] = Media.wav(new File(dir, "t" + i + ".wav"), 300).getPath();
			dh.insert_file("P", files[i]);
		}
		dh.close();
		Globals.playlist = "P";
		return files;
	}

	/** Plays name to its end, runs the timer that acts on what stop(0) decided, and waits for
	 * whether another track then plays to its end. */
	boolean playToEndThenAnother(String name) throws Exception {
		MPlayer.start(name);
		until(() -> Globals.stop == 1);
		tick(1);
		// Gives a following 300 ms track time to play to its end. The result is only whether
		// Globals.stop reads 1 after this wait.
		Thread.sleep(1000);
		return Globals.stop == 1;
	}

	@Test
	public void trackEndFollowsRepeatShuffleAndTheList() throws Exception {
		String[] files = storedPlaylist();
		assertTrue(playToEndThenAnother(files[0]));
		assertEquals("a stored playlist moves to its next file", files[1], Globals.playing);

		Media.reset(p);
		Globals.playlist = "P";
		// A repeat of 2 means repeat all, so ending the last file wraps to the first.
		Globals.repeat = 2;
		assertTrue(playToEndThenAnother(files[2]));
		assertEquals("repeat all wraps to the first", files[0], Globals.playing);

		Media.reset(p);
		Globals.playlist = "P";
		// With shuffle on, the next file may be any of the three, so only membership in the list
		// is checked.
		Globals.shuffle = true;
		assertTrue(playToEndThenAnother(files[0]));
		assertTrue(java.util.Arrays.asList(files).contains(Globals.playing));

		Media.reset(p);
		Globals.repeat = 1;
		MPlayer.start(files[1]);
		until(() -> Globals.stop == 1);
		// With repeat 1, stop is cleared by hand and then seen set again while playing still names
		// files[1]. This shows the same file was played once more.
		Globals.stop = 0;
		until(() -> Globals.stop == 1);
		assertEquals("repeat 1 replays it", files[1], Globals.playing);

		Media.reset(p);
		// After the reset the playlist is ".noplaylist", so the file has nothing to follow.
		assertTrue(!playToEndThenAnother(files[2]));
		assertEquals("a file opened alone just stops", files[2], Globals.playing);
	}

	@Test
	public void prevAndNextOnAStoredPlaylistAndAnM3uList() throws Exception {
		String[] files = storedPlaylist();
		// Setting playing without starting a file is enough here. Next and prev on a stored list
		// change Globals.playing at once, as the asserts just after each click show.
		Globals.playing = files[1];
		p.findViewById(R.id.next).performClick();
		assertEquals(files[2], Globals.playing);
		p.findViewById(R.id.prev).performClick();
		// Two prev steps from files[2] go to files[1], then to files[0].
		p.findViewById(R.id.prev).performClick();
		assertEquals(files[0], Globals.playing);

		// list entries of 1, 2 and 3 seconds: the length tells which one plays
		Media.reset(p);
		for (int i = 1; i <= 3; i++)
			Media.wav(new File(dir, "s" + i + ".wav"), 1000 * i);
		// The "#" lines are not entries: one next from s1 reaches s2 (len 2), not a comment line.
		File m3u = Media.write(new File(dir, "list.m3u"), "#EXTM3U\ns1.wav\n# comment\ns2.wav\ns3.wav\n".getBytes());
		// The ".filelist" playlist makes next and prev walk the entries of the M3U being played.
		Globals.playlist = ".filelist";
		MPlayer.start(m3u.getPath());
		until(() -> Globals.len == 1);
		p.findViewById(R.id.next).performClick();
		until(() -> Globals.len == 2);
		p.findViewById(R.id.next).performClick();
		until(() -> Globals.len == 3);
		p.findViewById(R.id.prev).performClick();
		until(() -> Globals.len == 2);
	}

	@Test
	public void videoGivesItsSizeToTheAspectModesAndKeepsTheScreenOn() throws Exception {
		// A 64×48 clip of 20 frames at 10 fps is 2 s of 4:3 video.
		MPlayer.start(Media.y4m(new File(dir, "clip.y4m"), 64, 48, 20).getPath());
		until(() -> Globals.isvideo == 1 && Globals.pts >= 1);
		assertEquals(64, Globals.w);
		assertEquals(48, Globals.h);
		tick(1);
		// While video plays the timer keeps the screen on, and the end of this test expects the
		// flag cleared once isvideo drops to 0.
		assertTrue((p.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		int w = MPlayer.surfaceView.getWidth(), h = MPlayer.surfaceView.getHeight();
		assertTrue(w > 0 && h > 0);
		MPlayer.setAspect(); // Normal: the video's own 4:3
		android.graphics.Rect r = MPlayer.fullscreen;
		// Normal fits the video's 4:3 into the surface and centres it. For example, on a 1080×1920
		// surface the width is min(1080, 1920 × 4 / 3 = 2560) = 1080 and the height is 810. The
		// top is then (1920 − 810) / 2 = 555.
		assertEquals(4f / 3f, (float) r.width() / r.height(), 0.02f);
		assertEquals(Math.min(w, h * 4 / 3), r.width(), 2);
		assertEquals((w - r.width()) / 2, r.left, 1);
		assertEquals((h - r.height()) / 2, r.top, 1);
		Globals.aspect = 3; // Fill
		MPlayer.setAspect();
		// Fill, aspect 3, takes the whole surface whatever the video's shape.
		assertEquals(new android.graphics.Rect(0, 0, w, h), MPlayer.fullscreen);

		until(() -> Globals.isvideo == 0);
		tick(1);
		assertEquals(0, p.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void aNameThatCannotBeOpenedLeavesLoadingAndNothingAdvances() throws Exception {
		// the engine waits on this list until the test writes it, so "Loading..." shows first
		File fifo = new File(dir, "slow.m3u");
		// Uses the system's mkfifo tool. Opening a FIFO blocks until something writes to it, which
		// is why the status still reads "Loading...".
		assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
		Globals.playlist = "Default";
		MPlayer.start(fifo.getPath());
		tick(1);
		assertEquals("Loading...", text(R.id.status));
		// Writing the list unblocks the engine, which finds that the list's only entry does not
		// exist.
		Media.write(fifo, (dir + "/missing.wav\n").getBytes());
		until(() -> Globals.dismiss == 1);
		// Five timer runs let the status clear. Even with "Default" set, next and stop stay 0 and
		// playing still names the FIFO, so a failed open moves on to nothing.
		tick(5);
		assertEquals("", text(R.id.status));
		assertEquals(0, Globals.next);
		assertEquals(0, Globals.stop);
		assertEquals(fifo.getPath(), Globals.playing);
		assertEquals("00:00:00", text(R.id.timebar2));
	}
}
