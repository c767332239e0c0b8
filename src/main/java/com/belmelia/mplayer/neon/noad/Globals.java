/*
 * Static fields that the app's activities share. For example, FileBrowser sets playlist and
 * playing just before it calls MPlayer.start.
 */
package com.belmelia.mplayer.neon.noad;

import java.util.ArrayList;

class Globals{
	public static String message="";	
	public static int percent,count,w,h,len,full,brightness,aspect;
	public static int cache,pts,pause,stop,wepause,next;
	protected static int started;
	public static int repeat,dismiss,eqid,callState;
	protected static int isvideo;
	/**
	 * FileBrowser sets this to ".filelist" for .pls or .m3u files and to ".noplaylist" for single
	 * files.
	 */
	public static String playlist="";
	public static String playing="";
	protected static boolean shuffle;
	public static String page="";
	public static String path;
	public static String nextPageToken;
	public static String prevPageToken;
	static ArrayList<String> listarray = new ArrayList<String>();
}
