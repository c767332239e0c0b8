package com.belmelia.mplayer.neon.noad;

import static com.belmelia.mplayer.neon.noad.Media.tick;
import static com.belmelia.mplayer.neon.noad.Media.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.youtube.SearchServer;

/** The YouTube screen against the search server's stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {
	HttpServer server;
	MPlayer p;

	@Before
	public void open() throws Exception {
		p = Robolectric.buildActivity(MPlayer.class).setup().get();
		Media.reset(p);
		StringBuilder catalogue = new StringBuilder("x1 Ocean waves\n");
		for (int i = 0; i < 60; i++)
			catalogue.append("v").append(i).append(" Clip number ").append(i).append('\n');
		File f = new File(p.getCacheDir(), "catalogue.txt");
		Files.write(f.toPath(), catalogue.toString().getBytes());
		server = SearchServer.start(f.toPath(), 0);
		System.setProperty("youtube.rootUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@After
	public void close() {
		server.stop(0);
		System.clearProperty("youtube.rootUrl");
	}

	/** Runs the main looper until the search's progress dialog closes. */
	static void searched() throws InterruptedException {
		Dialog progress = ShadowDialog.getLatestDialog();
		until(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return !progress.isShowing();
		});
	}

	static youtube search(String q) throws InterruptedException {
		youtube yt = Robolectric.buildActivity(youtube.class).setup().get();
		EditText text = (EditText) yt.findViewById(R.id.youtube_search_text);
		text.setText(q);
		shadowOf(yt).setCurrentFocus(text);
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		searched();
		return yt;
	}

	@Test
	public void searchPagesAndAResultThatDrivesThePlayersList() throws Exception {
		youtube yt = search("CLIP number");
		WebView web = (WebView) yt.findViewById(R.id.webview);
		assertEquals(50, Globals.listarray.size());
		assertEquals("http://www.youtube.com/watch?v=v0", Globals.listarray.get(0));
		assertTrue(shadowOf(web).getLastLoadData().data.contains(">Clip number 49</a>"));

		yt.findViewById(R.id.youtube_next).performClick();
		searched();
		assertEquals(10, Globals.listarray.size());
		assertEquals("http://www.youtube.com/watch?v=v50", Globals.listarray.get(0));
		assertNull(Globals.nextPageToken);
		Dialog last = ShadowDialog.getLatestDialog();
		yt.findViewById(R.id.youtube_next).performClick();
		assertEquals("no next page: nothing is loaded", last, ShadowDialog.getLatestDialog());
		yt.findViewById(R.id.youtube_prev).performClick();
		searched();
		assertEquals(50, Globals.listarray.size());

		String second = Globals.listarray.get(1);
		web.getWebViewClient().shouldOverrideUrlLoading(web, second);
		assertEquals(second, Globals.playing);
		assertEquals(".youtube", Globals.playlist);
		assertTrue(yt.isFinishing());
		p.findViewById(R.id.next).performClick();
		assertEquals(Globals.listarray.get(2), Globals.playing);
		p.findViewById(R.id.prev).performClick();
		p.findViewById(R.id.prev).performClick();
		assertEquals(Globals.listarray.get(0), Globals.playing);
	}

	@Test
	public void aFailingSearchShowsTheToastOnThePlayerScreen() throws Exception {
		server.stop(0);
		search("clip");
		until(() -> !Globals.message.isEmpty());
		tick(1);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(". Please check internet connection!!!"));
		assertEquals("", Globals.message);
	}
}
