package com.belmelia.mplayer.neon.noad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs MPlayer under Robolectric (the host here) from the launcher intent,
 * or with -Dplay=FILE from the VIEW intent that another app sends for it, runs the main looper
 * in real time and prints what the player screen shows once a second, until playback ends or
 * -Dseconds pass.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws InterruptedException {
		String play = System.getProperty("play", "");
		Intent intent = play.isEmpty() ? new Intent(Intent.ACTION_MAIN)
				: new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(play).getAbsoluteFile()));
		MPlayer p = Robolectric.buildActivity(MPlayer.class, intent).setup().get();
		for (int i = 0; i < Integer.getInteger("seconds", 30); i++) {
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			System.out.println(text(p, R.id.status_top) + " | " + text(p, R.id.status) + " | "
					+ text(p, R.id.timebar1) + " / " + text(p, R.id.timebar2));
			if (!play.isEmpty() && Globals.dismiss != 2 && Globals.len == 0)
				break;
		}
	}

	private static String text(MPlayer p, int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}
}
