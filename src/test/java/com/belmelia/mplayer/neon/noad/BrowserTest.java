/*
 * Tests the file browser screen under Robolectric. An MPlayer activity is set up first, and
 * Media.reset stops playback and clears Globals, so each test starts with nothing playing and the
 * playlist at ".noplaylist". Tests write small WAV and M3U files under external storage and open
 * FileBrowser with a "name" extra that picks its mode. They find rows by their shown name, click
 * those rows' buttons, then check Globals or the screen. Work on the engine's thread or a search
 * thread is awaited with Media.until, which polls for up to 5 s of real time (250 × 20 ms).
 */
package com.belmelia.mplayer.neon.noad;

import static com.belmelia.mplayer.neon.noad.Media.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The file browser's jobs, with MPlayer started first as the app does. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	MPlayer p;
	/**
	 * Each test writes its files under this folder, and the browser opens on it. In the folder
	 * test the only entry is "music", so list item 0 opens it.
	 */
	File root = Environment.getExternalStorageDirectory();

	@Before
	public void open() throws Exception {
		p = Robolectric.buildActivity(MPlayer.class).setup().get();
		Media.reset(p);
	}

	/**
	 * The "name" extra picks the mode. With ".noplaylist" each row's button plays its file; with a
	 * playlist name such as "Default" the button reads "Add" and stores the file in that list.
	 */
	FileBrowser browser(String name) {
		return Robolectric.buildActivity(FileBrowser.class, new Intent().putExtra("name", name)).setup().get();
	}

	/** The row of the shown list whose name is given. */
	static View row(FileBrowser fb, String name) {
		ListView lv = (ListView) fb.findViewById(R.id.PhoneVideoList);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows are built from the adapter, not taken from the laid-out list, so a row can be
			// found even when it is not on screen.
			View v = lv.getAdapter().getView(i, null, lv);
			if (((TextView) v.findViewById(R.id.text1)).getText().toString().equals(name))
				return v;
		}
		throw new AssertionError(name + " not listed");
	}

	static String dialogText() {
		// Idles the main looper so that a dialog posted from another thread gets shown. Returning
		// "" while no such dialog shows lets until keep polling.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing() || d.findViewById(android.R.id.custom) == null)
			return "";
		ViewGroup ll = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
		// The info text is the last child of the layout inside the dialog's custom area.
		return ((TextView) ll.getChildAt(ll.getChildCount() - 1)).getText().toString();
	}

	@Test
	public void infoShowsTheEnginesDescriptionOfAWav() throws Exception {
		Media.wav(new File(root, "tone.wav"), 2000);
		FileBrowser fb = browser(".noplaylist");
		row(fb, "tone.wav").findViewById(R.id.b_pl_info).performClick();
		until(() -> dialogText().contains("tone.wav"));
		String info = dialogText();
		// 2000 ms of 16-bit mono at 8000 Hz is 8000 × 2 × 2 = 32000 data bytes, plus the 44-byte
		// header written by Media.wav.
		assertTrue(info, info.contains("Size: 32044 bytes"));
		assertTrue(info, info.contains("8000 Hz, 1 channels"));
		assertTrue(info, info.contains("Length: 2 s"));
	}

	static String top(FileBrowser fb) {
		return ((TextView) fb.findViewById(R.id.top_text)).getText().toString();
	}

	@Test
	public void foldersOpenBackGoesUpAndPlayPlaysAFileAlone() throws Exception {
		File wav = Media.wav(new File(root, "music/a.wav"), 1000);
		FileBrowser fb = browser(".noplaylist");
		ListView lv = (ListView) fb.findViewById(R.id.PhoneVideoList);
		// Opening the folder puts its path in top_text, and back returns top_text to the root's
		// path.
		shadowOf(lv).performItemClick(0);
		assertEquals(wav.getParent(), top(fb));
		fb.findViewById(R.id.back).performClick();
		assertEquals(root.getPath(), top(fb));

		shadowOf(lv).performItemClick(0);
		// Set beforehand to show that play in ".noplaylist" mode switches the playlist back and
		// plays the file alone, closing the browser. A len of 1 is the 1000 ms WAV's length in
		// seconds.
		Globals.playlist = "Default";
		row(fb, "a.wav").findViewById(R.id.b_pl_play).performClick();
		assertEquals(".noplaylist", Globals.playlist);
		assertEquals(wav.getPath(), Globals.playing);
		assertTrue(fb.isFinishing());
		until(() -> Globals.len == 1);
	}

	@Test
	public void searchListsWhatItFindsAndPlaysAnM3uAsAList() throws Exception {
		Media.wav(new File(root, "music/a.wav"), 2000);
		File m3u = Media.write(new File(root, "music/deep/l.m3u"), "../a.wav\n".getBytes());
		FileBrowser fb = browser(".noplaylist");
		shadowOf((ListView) fb.findViewById(R.id.PhoneVideoList)).performItemClick(0);
		fb.findViewById(R.id.search).performClick();
		// The search button opens a dialog of filters, and item 6 is "M3U Playlist".
		ListView filters = PlayerTest.dialogList();
		assertEquals("M3U Playlist", ((TextView) filters.getAdapter().getView(6, null, filters)).getText().toString());
		shadowOf(filters).performItemClick(6);
		// While the search runs, the search button is hidden and back is disabled. The until below
		// idles the main looper so the finished search can show and enable them again.
		assertEquals(View.GONE, fb.findViewById(R.id.search).getVisibility());
		assertFalse(fb.findViewById(R.id.back).isEnabled());
		until(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return fb.findViewById(R.id.back).isEnabled();
		});
		assertEquals(View.VISIBLE, fb.findViewById(R.id.search).getVisibility());
		// Only deep/l.m3u is found, one folder below the opened music folder.
		assertEquals(1, fb.list.size());

		row(fb, "l.m3u").findViewById(R.id.b_pl_play).performClick();
		// An M3U plays as the ".filelist" playlist. Its relative entry "../a.wav" resolves against
		// the list's own folder to the 2000 ms WAV, hence len 2.
		assertEquals(".filelist", Globals.playlist);
		assertEquals(m3u.getPath(), Globals.playing);
		until(() -> Globals.len == 2);
	}

	@Test
	public void inAPlaylistsAddModeTheButtonAddsTheFileOnce() throws Exception {
		File wav = Media.wav(new File(root, "a.wav"), 1000);
		FileBrowser fb = browser("Default");
		Button add = (Button) row(fb, "a.wav").findViewById(R.id.b_pl_play);
		assertEquals("Add", add.getText().toString());
		// Two taps store the path once, as the stored list then shows. The browser stays open so
		// more files can be added.
		add.performClick();
		add.performClick();
		assertEquals("Added", ShadowToast.getTextOfLatestToast());
		DataHelper_playlist dh = new DataHelper_playlist(fb);
		assertEquals(List.of(wav.getPath()), dh.getFiles("Default"));
		dh.close();
		assertFalse(fb.isFinishing());
	}
}
