package com.belmelia.mplayer.neon.noad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the stored playlists that the player's next, prev and shuffle rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {
	DataHelper_playlist dh;

	@Before
	public void open() {
		dh = new DataHelper_playlist(RuntimeEnvironment.getApplication());
		for (String f : new String[] { "/m/a.wav", "/m/b.wav", "/m/c.wav" })
			dh.insert_file("L", f);
	}

	@After
	public void close() {
		dh.close();
	}

	@Test
	public void shufflePicksEveryFileTheLastIncluded() {
		Set<String> picked = new HashSet<String>();
		for (int i = 0; i < 200; i++)
			picked.add(dh.getShuffle("L"));
		assertEquals(Set.of("/m/a.wav", "/m/b.wav", "/m/c.wav"), picked);
	}
}
