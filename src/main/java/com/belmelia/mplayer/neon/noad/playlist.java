/*
 * Lists the saved playlists, and each row shows a name, its item count and buttons to edit or play
 * it; a dialog creates new playlists. Data comes from DataHelper_playlist, which is opened and
 * closed around each query, and names holds the list the adapter renders. The editor is opened
 * with startActivityForResult, so returning from it triggers onActivityResult and a redraw of the
 * rows. Playing a list records its name in Globals.playlist, starts MPlayer with its first file
 * and closes this screen.
 */
package com.belmelia.mplayer.neon.noad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class playlist extends Activity {

	ListView videolist;
	/**
	 * The adapter reads names directly, so every time names is replaced it must be followed
	 * by notifyDataSetChanged.
	 */
	VideoAdapter va = new VideoAdapter();
	List<String> names = new ArrayList<String>();

	/**
	 * names is not reloaded here. The redraw only refreshes item counts, because getView
	 * queries them again each time.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		va.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playlist);
		videolist = (ListView) findViewById(R.id.playlist_listview);
		videolist.setAdapter(va);
		// Tapping a row and tapping that row's add button both open playlisteditor with the
		// playlist name as the "name" extra.
		videolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(playlist.this, playlisteditor.class);
				intent.putExtra("name", names.get(position));
				startActivityForResult(intent, 0);
			}
		});

		// The adapter is attached before names is loaded, so the notify call that follows is what
		// makes the rows appear.
		DataHelper_playlist dh = new DataHelper_playlist(playlist.this);
		names = dh.getPlaylist();
		dh.close();
		va.notifyDataSetChanged();

		Button b_play_new = (Button) findViewById(R.id.b_play_new);
		b_play_new.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				final Dialog dialog = new Dialog(playlist.this);
				dialog.setContentView(R.layout.addplay);
				dialog.setTitle("New Playlist");
				dialog.setCancelable(true);

				final EditText edit = (EditText) dialog.findViewById(R.id.play_name);
				Button cancel = (Button)dialog.findViewById(R.id.play_cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				Button add = (Button)dialog.findViewById(R.id.bplay_add);
				add.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// An empty name is ignored and the dialog stays open; this is the only
						// check here, and duplicate names are left to insert_playlist.
						if (edit.getText().toString().length()>0)
						{
							DataHelper_playlist dh = new DataHelper_playlist(playlist.this);
							dh.insert_playlist(edit.getText().toString());
							// names is replaced by a fresh query rather than appended to, so the
							// row order follows what getPlaylist returns.
							names = dh.getPlaylist();
							dh.close();
							va.notifyDataSetChanged();
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			}
		});

	}

	public class VideoAdapter extends BaseAdapter {
		public int getCount() {
			return names.size();
		}

		public Object getItem(int position) {
			// getItem returns the position itself, not the name; the code here reads names
			// directly instead.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call, and convertView is never reused.
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = mInflater.inflate(R.layout.playlist_item, null);
			
			TextView tv1 = (TextView) v.findViewById(R.id.pl_text1);
			TextView tv2 = (TextView) v.findViewById(R.id.pl_text2);
			
			tv1.setText(names.get(position));

			// Each row opens its own helper to get its count, so drawing n rows opens and closes
			// the database n times.
			DataHelper_playlist dh = new DataHelper_playlist(playlist.this);
			tv2.setText("items: "+dh.getCount(names.get(position)));
			dh.close();
			
			ImageView img=(ImageView)v.findViewById(R.id.pl_img);
			
			img.setImageDrawable(getResources().getDrawable(R.drawable.list));
			
			Button add=(Button)v.findViewById(R.id.b_pl_add);
			add.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(playlist.this, playlisteditor.class);
					intent.putExtra("name", names.get(position));
					startActivityForResult(intent, 0);
					
				}
			});
			
			Button play=(Button)v.findViewById(R.id.b_pl_play);
			play.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					DataHelper_playlist dh = new DataHelper_playlist(playlist.this);
					List<String> files = dh.getFiles(names.get(position));
					dh.close();
					
					// Only the first file is passed to MPlayer.start, and Globals.playlist records
					// which list that file came from.
					if (files.size()>0)
					{
						Globals.playlist=names.get(position);
						MPlayer.start(files.get(0));
						finish();	
					}
					else
					{
						 Toast toast=Toast.makeText(playlist.this, "Blank playlist!!!", Toast.LENGTH_SHORT);
						 toast.show();
					}
				}
			});
			
			return v;
		}
	}
}
