/*
 * Shows the files of one named playlist, lets the user remove them, and lets the user add more
 * through a file browser. The playlist name arrives as the "name" intent extra. onCreate and
 * onActivityResult both reload the whole list from DataHelper_playlist and then tell the adapter
 * to redraw. Each row reads the shared list field, and its delete actions reload the list the same
 * way. Adding files goes through FileBrowser, which is started for a result so that the list
 * reloads when the user returns.
 */
package com.belmelia.mplayer.neon.noad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class playlisteditor  extends Activity{
	/**
	 * The adapter reads the list field each time it draws, so assigning a new list and then
	 * calling notifyDataSetChanged is enough to refresh the rows.
	 */
	VideoAdapter va = new VideoAdapter();
	/**
	 * Paths of the playlist's entries; every reload replaces the list rather than editing it in
	 * place.
	 */
	List<String> list = new ArrayList<String>();
	String name;
	 ListView videolist;
	/**
	 * Runs when FileBrowser returns, whatever the request or result code, so files added there
	 * appear; name still holds the value set in onCreate.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		
		DataHelper_playlist dh=new DataHelper_playlist(this);
		list=dh.getFiles(name);
		
		dh.close();


		va.notifyDataSetChanged();

	}
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playlisteditor);
		Button addfiles=(Button)findViewById(R.id.b_playedit_add);
		// If the extra is missing, name is null and the title reads "Playlist Editor(null)".
		name=this.getIntent().getStringExtra("name");
		TextView tv1=(TextView)findViewById(R.id.pe_tv1);
		tv1.setText("Playlist Editor("+name+")");
		videolist=(ListView)findViewById(R.id.playlistedit_listview);
    	videolist.setAdapter(va);
    	DataHelper_playlist dh=new DataHelper_playlist(this);
		list=dh.getFiles(name);
		
		dh.close();
			
		
		va.notifyDataSetChanged();
		
    	addfiles.setOnClickListener(new View.OnClickListener() {
            

             public void onClick(View v) {
            	 
            	 Intent intent = new Intent(playlisteditor.this, FileBrowser.class);
            	 // Passes the same playlist name on under the same "name" key.
            	 intent.putExtra("name", name);
                  startActivityForResult(intent, 0);

             }

        });
		
		
	}
	
	public class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
        	return list.size();
        }

        @Override
        public Object getItem(int position) {
                // Returns the position itself, not the file path.
                return position;
        }

        @Override
        public long getItemId(int position) {
                return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	
              
        	// Inflates a new row on every call and ignores convertView.
        	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		View v = vi.inflate(R.layout.fs_item_peditor, null);
				TextView tv1 = (TextView)v.findViewById(R.id.fs_text1);
				ImageView img = (ImageView)v.findViewById(R.id.fs_img);
                img.setImageDrawable(playlisteditor.this.getResources().getDrawable(R.drawable.movie));
                
    			tv1.setText(getName(list.get(position)));
				final Button del = (Button)v.findViewById(R.id.b_fs_editor);
				
				del.setOnClickListener(new View.OnClickListener(){
					
					public void onClick(View v) {
		             	
		             	 {
		             		 DataHelper_playlist dh=new DataHelper_playlist(playlisteditor.this);
		             		 // Deletes by playlist name and path, then reloads the whole list
		             		 // instead of removing the entry at this index.
		             		 dh.deleteItem(name, list.get(position));
		 					 list=dh.getFiles(name);
		 					 dh.close();
		 					 
		 					 va.notifyDataSetChanged();
		             	 }

		             }

		        });
				// Tapping the file name deletes the entry, just as the button does.
				tv1.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						
		               
		             	 {
		             		DataHelper_playlist dh=new DataHelper_playlist(playlisteditor.this);
		             		 dh.deleteItem(name, list.get(position));
		 					 list=dh.getFiles(name);
		 					 dh.close();
		 					 
		 					 va.notifyDataSetChanged();
		             	 }

		             }

		        });
                return v;
        }

	}
	
	 
	 // File name without its directory; URLs are shown unchanged
	 String getName(String str)
	    {
	    	// For example, "/sdcard/a/b.mp4" becomes "b.mp4"; a path with no "/" is returned
	    	// whole, because lastIndexOf gives -1 and substring(0) keeps every character.
	    	if(!str.contains("://"))
    		return str.substring(str.lastIndexOf("/")+1);
	    	else
	    		return str;
	    	}
	
}
