/*
 * Lets the user browse external storage, see folders and media files, and either add a file to a
 * playlist or start playing it. It can also search a folder tree by extension and show information
 * about a file. getDirs rebuilds the shared list, folders first and then media files, each sorted,
 * and VideoAdapter draws one row per entry. The "name" extra from the launching intent is stored
 * in playlist and decides whether a file's button adds the file to that playlist or plays it. The
 * longop task streams search results into the same list. The info task calls a native method, then
 * shows whatever album.jpeg and info.txt exist under Globals.path.
 */
package com.belmelia.mplayer.neon.noad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javaxt.io.Directory;

public class FileBrowser extends Activity {
	ListView videolist;
	VideoAdapter va = new VideoAdapter();
	/**
	 * Holds the playlist that files are added to. The value ".noplaylist", compared without regard
	 * to case, switches the file buttons to Play.
	 */
	String playlist="";
	/**
	 * Both getItem and getItemId return the position itself, and rows are read from list by that
	 * index. Each row is inflated anew and uses the folder or file layout depending on the entry.
	 */
	public class VideoAdapter extends BaseAdapter {
		public int getCount() 
		{
			return list.size();
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View v = null;
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Folder rows have no buttons. File rows get an Add or Play button and an Info button.
			if (list.get(position).isDirectory()) {
				v = vi.inflate(R.layout.browseritem_folder, null);
			}
			else {
				v = vi.inflate(R.layout.browseritem, null);
				Button btn = (Button)v.findViewById(R.id.b_pl_play);
				Button info = (Button)v.findViewById(R.id.b_pl_info);
				if (!(playlist.equalsIgnoreCase(".noplaylist"))) {
					btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.addfile, 0, 0);
					btn.setText("Add");
				}
				else {
					btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.playblack, 0, 0);
					btn.setText("Play");
				}
				btn.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						if (!(playlist.equalsIgnoreCase(".noplaylist"))) {
							DataHelper_playlist dh = new DataHelper_playlist(FileBrowser.this);
							// Stores the file's absolute path under the current playlist name. A
							// DataHelper is opened and closed for every click, and the UNIQUE
							// constraint quietly drops a path that is already present.
							dh.insert_file(playlist, list.get(position).getAbsolutePath());
							dh.close();
							Toast toast=Toast.makeText(FileBrowser.this,"Added" , Toast.LENGTH_SHORT);
							toast.show();
						}
						else {
						String n = list.get(position).getAbsolutePath();
						
						// Only all-lowercase or all-uppercase .pls and .m3u endings count as
						// playlists. Those set Globals.playlist to ".filelist", other files set
						// ".noplaylist", and both cases start playback and close the browser.
						if (n.endsWith(".pls") || (n.endsWith(".m3u") || (n.endsWith(".PLS") || n.endsWith(".M3U")))) {
							Globals.playlist = ".filelist";
							Globals.playing = list.get(position).getAbsolutePath();
							MPlayer.start(Globals.playing);
							finish();
						}
						else {
							Globals.playlist = ".noplaylist";
							Globals.playing = list.get(position).getAbsolutePath();
							MPlayer.start(Globals.playing);
							finish();
				}
				}
				}
				});
				
				info.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						String n = list.get(position).getAbsolutePath();
						// The native lookup runs in the info task's background thread, so the UI
						// stays responsive while it works.
						info in = new info();
						in.execute(n);
					}
				});		
			}

			final ImageView icon = (ImageView)v.findViewById(R.id.icon);
			final TextView tv1 = (TextView)v.findViewById(R.id.text1);
			final int type = fileType(list.get(position));
			
			if (list.get(position).isDirectory()) {
				icon.setImageDrawable(getResources().getDrawable(
						R.drawable.folder1));
			}
			else {
				// getDirs keeps only audio and video files, so type 2 and the playlist icon appear
				// for search results such as .pls or .m3u files.
				if (type == 0) {
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.movie));
				}
				else if (type == 1) {
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.audio));
				}
				else if (type == 2) {
							icon.setImageDrawable(getResources().getDrawable(
								R.drawable.plist));
				}
			}
			
			tv1.setText(list.get(position).getName());					
			return v;
		}
	}
	Dialog dialog;
	/**
	 * Labels for the search dialog. The first four characters, trimmed and lowercased, become the
	 * extension: "MP4 Video" gives "mp4", and "AAC Audio" gives "AAC " and then "aac", so the
	 * search pattern is "*.aac".
	 */
	String[] filter = new String[] {"AVI Video",
			"MP4 Video","MKV Video","MP3 Audio","FLV Video","PLS Playlist","M3U Playlist","RMVB Video","3GP Video",
			"MPG Video","WMV Video","DIVX Video","WEBM Video","AAC Audio","M4A Audio","WMA Audio","MPGA Audio",
			"WAV Audio","OGG Audio","FLAC Audio"};

	/**
	 * list is what the adapter shows. dir_list and file_list are scratch lists that getDirs clears
	 * and refills on every call.
	 */
	List<File> list = new ArrayList<File>();
	List<File> dir_list = new ArrayList<File>();
	List<File> file_list = new ArrayList<File>();

	/**
	 * The folder the back button opens, and the root that a search starts from.
	 */
	File parent;

	String[] fileFilterVideo = { ".avi", ".mp4", ".flv", ".mkv", ".rmvb", ".3gp",
			".mpg",".wmv",".divx",".webm" };
	
	String[] fileFilterAudio = { ".mp3", ".aac", ".m4a", ".wma", 
			".mpga",".wav",".ogg",".flac" };
	/**
	 * Matching uses endsWith and is case-sensitive, so "CLIP.MP4" is not listed while "clip.mp4"
	 * is.
	 */
	public boolean toAdd(File f) {

        for (String name : fileFilterVideo) {
                if (f.getName().endsWith(name)) {
                        return true;
                }
        }

        for (String name : fileFilterAudio) {
                if (f.getName().endsWith(name)) {
                        return true;
                }
        }
        return false;
	}

	/**
	 * Returns 0 for video, 1 for audio and 2 for anything else. Video extensions are checked
	 * first.
	 */
	public int fileType(File f) {

        for (String name : fileFilterVideo) {
                if (f.getName().endsWith(name)) {
                        return 0;
                }
                }

        for (String name : fileFilterAudio) {
                if (f.getName().endsWith(name)) {
                        return 1;
                }
        }
        return 2;
	}

	public void getDirs(File file) {
		// listFiles returns null for a path it cannot list, and then the screen keeps its previous
		// listing unchanged.
		if (file.listFiles() != null) {
			final TextView top_text = (TextView)findViewById(R.id.top_text);
			top_text.setText(file.getAbsolutePath());

			list.clear();
			dir_list.clear();
			file_list.clear();

			// At the root, getParent is null, so parent becomes "/" and pressing back re-lists the
			// root.
			if (file.getParent() != null) {
				parent = new File(file.getParent());
			}
			else {
				parent = new File("/");
			}

			for(File f : file.listFiles()) {
				if (f.isDirectory()) {
					dir_list.add(f);
				}

				else {

					if (toAdd(f)) {
						file_list.add(f);
					}
				}

			}

			// File's compareTo orders entries by path name. Sorting the two groups separately
			// keeps every folder above every file.
			Collections.sort(dir_list);

			for(File fs : dir_list) {
				list.add(fs);
			}	

			Collections.sort(file_list);

			for(File fsl : file_list) {
				list.add(fsl);
			}

			// The adapter is notified and the views are invalidated so the ListView redraws from
			// the refilled list.
			va.notifyDataSetChanged();
			videolist.invalidateViews();

		}
	}

	/**
	 * Implemented in native code. The info task calls it with cmd 1 and returns the resulting int
	 * to onPostExecute.
	 */
	public native int info(String name, int cmd);

	/**
	 * Sizes the buffer from file.length() and returns null when opening or reading throws an
	 * IOException.
	 */
	public String readFile(String filename) {
		String content = null;
		File file = new File(filename);
		try {
			FileReader reader = new FileReader(file);
			char[] chars = new char[(int) file.length()];
			reader.read(chars);
			content = new String(chars);
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Looks up its views when the task is constructed, so it must be created after setContentView.
	 * The task empties the list before starting, adds one entry per result and restores the
	 * buttons when it finishes.
	 */
	public class longop extends AsyncTask<String, String, String> {
		ImageButton img = (ImageButton)findViewById(R.id.search);
		ProgressBar prog = (ProgressBar)findViewById(R.id.progress);
		Button media_back = (Button)findViewById(R.id.back);
		boolean run = true;
		@Override
		protected void onPreExecute() {
			img.setVisibility(View.GONE);
			prog.setVisibility(View.VISIBLE);
			media_back.setEnabled(false);
			list.clear();
			va.notifyDataSetChanged();
		}

		@Override
		protected void onCancelled() {
			// cancel(true) also interrupts the worker thread. That makes the wait throw and
			// return, while the run flag stops the loop at its next check.
			run = false;
		}

		@Override
		protected void onPostExecute(String result) {
			img.setVisibility(View.VISIBLE);
			prog.setVisibility(View.GONE);
			media_back.setEnabled(true);
		}

		@Override
		protected void onProgressUpdate (String... values)
		{
			list.add(new File(values[0]));
			va.notifyDataSetChanged();
			videolist.invalidateViews();
		}

		@Override
		protected String doInBackground(String... params) {
			Directory dir = new Directory(params[0]);
			// the search fills the list in the background; a null entry marks its end
			List items = dir.getChildren(true,params[1],false);
			while (run) {
				Object obj;
				// items is filled by the background search. The loop waits on its monitor while it
				// is empty, removes the head and calls notifyAll so the other side can carry on.
				synchronized (items) {
					while (items.isEmpty()) {

						try {
							items.wait();
						} catch (InterruptedException e) {
							return null;
						}
					}

					obj = items.remove(0);
					items.notifyAll();
				}
				if (obj == null) {
					break;}
				// Entries that are not javaxt.io.File objects are skipped.
				if (obj instanceof javaxt.io.File) {
					javaxt.io.File file = (javaxt.io.File) obj;
					// Each result path is rebuilt from the parent path and the name, and
					// onProgressUpdate turns it back into a File on the UI thread.
					publishProgress(file.getPath() + "/" + file.getName());
				}
			}
			return null;
		}
	}

	void search(String dir,String filter) {
		// Keeping the task in longoper lets onDestroy cancel it. Each new search replaces the
		// reference.
		longoper = new longop();
		longoper.execute(dir, filter);   
	}

	void search_dialog() {
		dialog = new Dialog(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select");
		ListView modeList = new ListView(this);
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
				R.layout.filter, R.id.f_text1, filter);
		modeList.setAdapter(modeAdapter);
		modeList.setCacheColorHint(Color.TRANSPARENT);
		modeList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();

				// The search root is parent, the folder above the one being shown, and not the
				// current folder.
				search(FileBrowser.this.parent.getAbsolutePath(), "*."+filter[position].substring(0, 4).trim().toLowerCase());

			}
		});
		builder.setView(modeList);
		dialog = builder.create();
		dialog.show();
	}

	longop longoper;
	@Override
	public void onDestroy()
	{
		// Only a running search is cancelled. A finished or pending task is left alone.
		if (longoper != null && longoper.getStatus() == AsyncTask.Status.RUNNING) 
	    {
			longoper.cancel(true);
	    }
		super.onDestroy();
	}

	/**
	 * Shows a non-cancellable progress dialog while the native call runs. It deletes album.jpeg
	 * and info.txt beforehand, so results left from an earlier file are not shown.
	 */
	public class info extends AsyncTask<String, String, Integer> {
		private ProgressDialog dialog = new ProgressDialog(FileBrowser.this);
		
		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Wait...");
			this.dialog.show();
			dialog.setCancelable(false);
			// Globals.path is joined to the file name by plain concatenation, so it must already
			// end with a path separator.
			File a = new File(Globals.path + "album.jpeg");
			if (a.exists()) {
				a.delete();
			}
			File i = new File(Globals.path + "info.txt");
			if (i.exists()) {
				i.delete();
			}
		}

		@Override
		protected void onProgressUpdate (String... values)
		{

		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(Integer result) {
			this.dialog.dismiss();

			Dialog dialog = new Dialog(FileBrowser.this);
			AlertDialog.Builder builder = new AlertDialog.Builder(FileBrowser.this);
			builder.setTitle("Info");
			LinearLayout ll = new LinearLayout(FileBrowser.this);
			TextView tv = new TextView(FileBrowser.this);
			
			File a = new File(Globals.path + "album.jpeg");

				if (a.exists()) {
					ImageView album = new ImageView(FileBrowser.this);
					Bitmap im = BitmapFactory.decodeFile(a.getAbsolutePath());
					album.setImageBitmap(im);
					// The cover image is added at 192 by 144 pixels, before the text in the
					// layout.
					ll.addView(album, 192, 144);
				}

				File i = new File(Globals.path + "info.txt");
				if (i.exists()) {
					String info = readFile(i.getAbsolutePath());
					tv.setText(info);
				}
					// The text view is added even when info.txt is missing, and then it shows
					// nothing.
					ll.addView(tv);
					builder.setView(ll);
				AlertDialog alert = builder.create();
				alert.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			return info(params[0], 1);
		} 
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filebrowser);
		videolist = (ListView)findViewById(R.id.PhoneVideoList);
		// Takes the playlist name from the intent extra "name".
		playlist = getIntent().getStringExtra("name");
		Button media_back = (Button)findViewById(R.id.back);
		media_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				getDirs(parent);
			}
		});

		ImageButton media_search = (ImageButton)findViewById(R.id.search);
		media_search.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				search_dialog();
			}
		});

		videolist.setAdapter(va);
		videolist.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Only a folder click changes directory; files are handled by their row
					// buttons. Any exception here shows a toast instead of crashing.
					final File f=new File(list.get(position).getAbsolutePath());
					if (list.get(position).isDirectory())
						getDirs(f);
				} catch (Exception e) {
					Toast toast = Toast.makeText(FileBrowser.this,
							"Failed to change directory", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		// Browsing starts at the external storage root.
		final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		getDirs(file);
	}


}
