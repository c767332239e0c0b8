package com.belmelia.mplayer.neon.noad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: media files for the engine, waits on its thread, the player's state reset. */
class Media {
	/** A 16-bit mono PCM WAV of the given length in milliseconds at 8000 Hz. */
	static File wav(File f, int millis) throws IOException {
		int data = 8000 * 2 * millis / 1000;
		ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16);
		b.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes()).putInt(data);
		return write(f, b.array());
	}

	/** A YUV4MPEG2 file of frames 4:2:0 frames at 10 fps. */
	static File y4m(File f, int w, int h, int frames) throws IOException {
		byte[] head = ("YUV4MPEG2 W" + w + " H" + h + " F10:1 C420\n").getBytes();
		int frame = 6 + w * h * 3 / 2;
		ByteBuffer b = ByteBuffer.allocate(head.length + frames * frame).put(head);
		for (int i = 0; i < frames; i++)
			b.put("FRAME\n".getBytes()).position(b.position() + frame - 6);
		return write(f, b.array());
	}

	static File write(File f, byte[] bytes) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
		}
		return f;
	}

	/** Waits in real time, the engine's clock, until the condition holds. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
			Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	/** Runs the player's once-a-second timer. */
	static void tick(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Ends what the engine plays and clears the state that the app keeps in Globals. */
	static void reset(MPlayer p) throws InterruptedException {
		p.nativeExit();
		p.nativeCommand("speed_set 1");
		until(() -> Globals.len == 0);
		Thread.sleep(50);
		Globals.repeat = 0;
		Globals.shuffle = false;
		Globals.playlist = ".noplaylist";
		Globals.playing = "";
		Globals.next = Globals.stop = Globals.started = Globals.pts = Globals.aspect = 0;
	}

	/** Taps the settings menu's item of that title. */
	static void menu(MPlayer p, String title) {
		p.findViewById(R.id.bsettings).performClick();
		ViewGroup tracks = (ViewGroup) shadowOf(p.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++)
			if (((TextView) tracks.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals(title))
				tracks.getChildAt(i).performClick();
	}
}
