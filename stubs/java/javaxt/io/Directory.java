/*
 * Stand-in for javaxt.io.Directory (javaxt-core is served by no registry here): only the
 * member that FileBrowser's search calls, written from that caller.
 */
package javaxt.io;

import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;

public class Directory {
	private final java.io.File dir;

	public Directory(String path) {
		dir = new java.io.File(path);
	}

	/**
	 * Returns a list at once that a background thread fills, under the list's own monitor, with
	 * one File for each file below this folder (sub-folders too when recursive) whose name
	 * matches the glob filter, then a null entry that ends it. With wait the list is full on
	 * return.
	 */
	public List getChildren(final boolean recursive, Object filter, boolean wait) {
		final List<Object> items = new LinkedList<Object>();
		final PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + filter);
		Thread t = new Thread() {
			public void run() {
				find(dir, recursive, matcher, items);
				add(items, null);
			}
		};
		t.start();
		if (wait) {
			try {
				t.join();
			} catch (InterruptedException e) {
			}
		}
		return items;
	}

	private static void find(java.io.File folder, boolean recursive, PathMatcher matcher, List<Object> items) {
		java.io.File[] children = folder.listFiles();
		if (children == null)
			return;
		for (java.io.File f : children) {
			if (f.isDirectory()) {
				if (recursive)
					find(f, true, matcher, items);
			} else if (matcher.matches(Paths.get(f.getName()))) {
				add(items, new File(f));
			}
		}
	}

	private static void add(List<Object> items, Object item) {
		synchronized (items) {
			items.add(item);
			items.notifyAll();
		}
	}
}
