package com.belmelia.mplayer.neon.noad;

import static com.belmelia.mplayer.neon.noad.Media.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The file browser's jobs, with MPlayer started first as the app does. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	MPlayer p;
	File root = Environment.getExternalStorageDirectory();

	@Before
	public void open() throws Exception {
		p = Robolectric.buildActivity(MPlayer.class).setup().get();
		Media.reset(p);
	}

	FileBrowser browser(String name) {
		return Robolectric.buildActivity(FileBrowser.class, new Intent().putExtra("name", name)).setup().get();
	}

	/** The row of the shown list whose name is given. */
	static View row(FileBrowser fb, String name) {
		ListView lv = (ListView) fb.findViewById(R.id.PhoneVideoList);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (((TextView) v.findViewById(R.id.text1)).getText().toString().equals(name))
				return v;
		}
		throw new AssertionError(name + " not listed");
	}

	static String dialogText() {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing() || d.findViewById(android.R.id.custom) == null)
			return "";
		ViewGroup ll = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
		return ((TextView) ll.getChildAt(ll.getChildCount() - 1)).getText().toString();
	}

	@Test
	public void infoShowsTheEnginesDescriptionOfAWav() throws Exception {
		Media.wav(new File(root, "tone.wav"), 2000);
		FileBrowser fb = browser(".noplaylist");
		row(fb, "tone.wav").findViewById(R.id.b_pl_info).performClick();
		until(() -> dialogText().contains("tone.wav"));
		String info = dialogText();
		assertTrue(info, info.contains("Size: 32044 bytes"));
		assertTrue(info, info.contains("8000 Hz, 1 channels"));
		assertTrue(info, info.contains("Length: 2 s"));
	}
}
