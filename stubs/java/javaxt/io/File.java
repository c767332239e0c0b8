/*
 * Stand-in for javaxt.io.File (javaxt-core is served by no registry here): only the members
 * that FileBrowser's search calls.
 */
package javaxt.io;

public class File {
	private final java.io.File file;

	File(java.io.File file) {
		this.file = file;
	}

	/** The file's folder, without a trailing separator. */
	public String getPath() {
		return file.getParent();
	}

	public String getName() {
		return file.getName();
	}
}
