/*
 * Tests DataHelper_playlist directly against a list "L" of three paths inserted in order. A fresh
 * helper is opened before each test and closed after it. The paths need not exist, since only the
 * stored rows are read.
 */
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
		// If each draw picked one of three evenly, 200 draws would miss a given file with chance
		// (2/3)^200. A missing path therefore points at how the pick is made.
		for (int i = 0; i < 200; i++)
			picked.add(dh.getShuffle("L"));
		assertEquals(Set.of("/m/a.wav", "/m/b.wav", "/m/c.wav"), picked);
		dh.insert_file("One", "/m/x.wav");
		assertEquals("a one-file list gives its file", "/m/x.wav", dh.getShuffle("One"));
	}

	@Test
	public void nextAndPrevAtTheEndsAndTheDuplicateInsert() {
		// Paths match regardless of case. Mode 1 gives "" past the end and mode 2 wraps to the
		// first file. A path not in the list gives "" even in mode 2.
		assertEquals("/m/b.wav", dh.getNext("L", "/M/A.WAV", 1));
		assertEquals("", dh.getNext("L", "/m/c.wav", 1));
		assertEquals("mode 2 wraps", "/m/a.wav", dh.getNext("L", "/m/c.wav", 2));
		assertEquals("", dh.getNext("L", "/m/none.wav", 2));
		assertEquals("/m/b.wav", dh.getPrev("L", "/m/c.wav", 0));
		assertEquals("", dh.getPrev("L", "/m/a.wav", 0));

		// A repeated insert returns 0 and adds no row. insert_playlist("Default") also returns 0,
		// as it does for a name that already exists.
		assertEquals(0, dh.insert_file("L", "/m/a.wav"));
		assertEquals(3, dh.getCount("L"));
		assertEquals(0, dh.insert_playlist("Default"));
	}
}
