package com.belmelia.mplayer.neon.noad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The screens open from the app's own entry points and show what they hold. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static List<String> rows(ListView lv, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			texts.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
		return texts;
	}

	@Test
	public void playerStartsFromLauncherAndCopiesItsData() {
		MPlayer p = Robolectric.buildActivity(MPlayer.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		for (int id : new int[] { R.id.prev, R.id.play, R.id.stop, R.id.next, R.id.repeat, R.id.shuffle,
				R.id.seekbar_font, R.id.bsettings, R.id.osb_bfolder, R.id.osb_bplaylist })
			assertNotNull(p.findViewById(id));
		assertEquals(10240, new File(p.getFilesDir(), "data.tar").length());
		assertTrue(new File(p.getFilesDir(), "new").isDirectory());
	}

	@Test
	public void browserListsFoldersFirstThenMediaFilesSorted() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		for (String d : new String[] { "b", "a" })
			new File(root, d).mkdirs();
		for (String f : new String[] { "z.mp3", "c.avi", "notes.txt", "m.wav" })
			new File(root, f).createNewFile();
		FileBrowser fb = Robolectric.buildActivity(FileBrowser.class,
				new Intent().putExtra("name", ".noplaylist")).setup().get();
		assertEquals(root.getAbsolutePath(), ((TextView) fb.findViewById(R.id.top_text)).getText().toString());
		assertEquals(List.of("a", "b", "c.avi", "m.wav", "z.mp3"),
				rows((ListView) fb.findViewById(R.id.PhoneVideoList), R.id.text1));
	}

	@Test
	public void playlistsShowTheSeededDefaultAndOpenItsEditor() {
		playlist pl = Robolectric.buildActivity(playlist.class).setup().get();
		ListView lv = (ListView) pl.findViewById(R.id.playlist_listview);
		assertEquals(List.of("Default"), rows(lv, R.id.pl_text1));
		assertEquals(List.of("items: 0"), rows(lv, R.id.pl_text2));

		shadowOf(lv).performItemClick(0);
		Intent editor = shadowOf(pl).getNextStartedActivity();
		assertEquals(playlisteditor.class.getName(), editor.getComponent().getClassName());
		playlisteditor pe = Robolectric.buildActivity(playlisteditor.class, editor).setup().get();
		assertEquals("Playlist Editor(Default)", ((TextView) pe.findViewById(R.id.pe_tv1)).getText().toString());
	}

	@Test
	public void settingsMenuListsItsItemsInOrderAndATapReachesThePlayer() {
		MPlayer p = Robolectric.buildActivity(MPlayer.class).setup().get();
		p.findViewById(R.id.bsettings).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ViewGroup tracks = (ViewGroup) menu.getContentView().findViewById(R.id.tracks);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tracks.getChildCount(); i++)
			titles.add(((TextView) tracks.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
		assertArrayEquals(new String[] { "Youtube", "Open URL", "Change Audio Language", "Pop-Up", "16:9", "4:3",
				"Noraml", "Fill", "Equalizer", "Screenshot", "Switch Subtitle", "Speed" }, titles.toArray());

		tracks.getChildAt(1).performClick();
		assertFalse(menu.isShowing());
		Dialog openUrl = ShadowDialog.getLatestDialog();
		assertTrue(openUrl.isShowing());
		assertNotNull(openUrl.findViewById(R.id.url_url));
	}
}
