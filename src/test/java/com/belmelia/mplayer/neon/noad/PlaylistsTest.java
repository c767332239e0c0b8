/*
 * Drives the playlists screen and the playlist editor as activities, then checks their rows, the
 * activities they start and Globals. insert writes lists through DataHelper_playlist, with any
 * activity as its context. Tests then get rows anew from the adapter, so they see the stored state
 * after each click or result.
 */
package com.belmelia.mplayer.neon.noad;

import static com.belmelia.mplayer.neon.noad.ScreensTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The playlists screen and the playlist editor, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

	/**
	 * Adds the list name, then each file in the given order. It closes the helper when done.
	 */
	static void insert(Activity a, String list, String... files) {
		DataHelper_playlist dh = new DataHelper_playlist(a);
		dh.insert_playlist(list);
		for (String f : files)
			dh.insert_file(list, f);
		dh.close();
	}

	@Test
	public void newPlaylistPlayAndTheEditorsButton() {
		playlist pl = Robolectric.buildActivity(playlist.class).setup().get();
		ListView lv = (ListView) pl.findViewById(R.id.playlist_listview);
		pl.findViewById(R.id.b_play_new).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.bplay_add).performClick();
		// An empty name keeps the dialog open. "Road" is then listed after "Default", which the
		// screen already shows.
		assertTrue("an empty name is ignored", d.isShowing());
		((EditText) d.findViewById(R.id.play_name)).setText("Road");
		d.findViewById(R.id.bplay_add).performClick();
		assertFalse(d.isShowing());
		assertEquals(List.of("Default", "Road"), rows(lv, R.id.pl_text1));

		lv.getAdapter().getView(0, null, lv).findViewById(R.id.b_pl_play).performClick();
		// Play on a list with no files only shows a toast and leaves the screen open.
		assertEquals("Blank playlist!!!", ShadowToast.getTextOfLatestToast());
		assertFalse(pl.isFinishing());

		insert(pl, "Road", "/none/first.wav", "/none/second.wav");
		// Row 1 is fetched after the insert, so its buttons act on Road with its two files.
		View road = lv.getAdapter().getView(1, null, lv);
		road.findViewById(R.id.b_pl_add).performClick();
		Intent editor = shadowOf(pl).getNextStartedActivity();
		assertEquals(playlisteditor.class.getName(), editor.getComponent().getClassName());
		assertEquals("Road", editor.getStringExtra("name"));
		road.findViewById(R.id.b_pl_play).performClick();
		assertEquals("Road", Globals.playlist);
		assertEquals("/none/first.wav", Globals.playing);
		// Play sets the playlist and its first file even though neither path exists, then closes
		// the screen.
		assertTrue(pl.isFinishing());
	}

	@Test
	public void editorListsAddsAndDeletesFiles() {
		// A plain Activity serves only as the database's context.
		insert(Robolectric.buildActivity(Activity.class).get(), "Default", "/m/a.wav", "/m/b.wav");
		playlisteditor pe = Robolectric.buildActivity(playlisteditor.class,
				new Intent().putExtra("name", "Default")).setup().get();
		ListView lv = (ListView) pe.findViewById(R.id.playlistedit_listview);
		// Rows show file names, not full paths.
		assertEquals(List.of("a.wav", "b.wav"), rows(lv, R.id.fs_text1));

		pe.findViewById(R.id.b_playedit_add).performClick();
		Intent browser = shadowOf(pe).getNextStartedActivity();
		assertEquals(FileBrowser.class.getName(), browser.getComponent().getClassName());
		assertEquals("Default", browser.getStringExtra("name"));
		insert(pe, "Default", "/m/c.wav");
		// Even a cancelled result reloads the list, so the c.wav inserted meanwhile shows up.
		shadowOf(pe).receiveResult(browser, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("a.wav", "b.wav", "c.wav"), rows(lv, R.id.fs_text1));

		lv.getAdapter().getView(0, null, lv).findViewById(R.id.b_fs_editor).performClick();
		assertEquals(List.of("b.wav", "c.wav"), rows(lv, R.id.fs_text1));
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.fs_text1).performClick();
		// Tapping a row's name deletes that file too, just as the delete button did for row 0.
		assertEquals(List.of("b.wav"), rows(lv, R.id.fs_text1));
	}
}
