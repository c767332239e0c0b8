/*
 * Searches YouTube videos through the YouTube Data API and shows the results as an HTML grid in a
 * WebView; tapping a result plays it and closes the screen. The search box's search action and the
 * next and prev buttons each start a LongOperation with the query text and a mode of "normal",
 * "next" or "prev". The task empties Globals.page and Globals.listarray on the UI thread and runs
 * the search on a background thread. There it stores the page tokens, builds the HTML into
 * Globals.page and collects the watch URLs into Globals.listarray, then loads the page into the
 * WebView. Because these results live in Globals, a new instance of the activity shows the last
 * search again in onCreate.
 */
package com.belmelia.mplayer.neon.noad;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class youtube extends Activity{

	/**
	 * The transport and JSON factory are static and shared by every search.
	 */
	private static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    private static final JsonFactory JSON_FACTORY = new JacksonFactory();

    /**
     * Define a global instance of a Youtube object, which will be used
     * to make YouTube Data API requests.
     */
    private static YouTube youtube;
    Dialog dialog;
@Override
public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

try
{
WebViewClient webClient = new WebViewClient(){


public boolean shouldOverrideUrlLoading(WebView view, String url){

MPlayer.start(url);
Globals.playlist=".youtube";
youtube.this.finish();
return true; // the WebView does not load the url itself
    }
};
    setContentView(R.layout.youtube);

    // Assigns the web field that is declared at the end of the class.
    web = (WebView)findViewById(R.id.webview);
    		   web.setWebViewClient(webClient);

    EditText search = (EditText)findViewById(R.id.youtube_search_text);
    search.setOnEditorActionListener(new EditText.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
       // Logs every editor action id, not only searches.
       Log.e("VMPlayer", "action="+actionId);
       boolean handled = false;
        if (actionId ==  EditorInfo.IME_ACTION_SEARCH)
        {
        	 InputMethodManager inputManager = (InputMethodManager)
        			 youtube.this.getSystemService(Context.INPUT_METHOD_SERVICE);

        			    inputManager.hideSoftInputFromWindow(youtube.this.getCurrentFocus().getWindowToken(), 
        			                                         InputMethodManager.HIDE_NOT_ALWAYS);
// New searches pass the query untrimmed; the paging buttons trim it. Mode "normal" sends no page
// token.
new LongOperation().execute(new String[]{search.getText().toString(),"normal"});

handled = true;

        }
        return handled;
      }
    });
    
    
Button media_next = (Button) findViewById(R.id.youtube_next);
media_next.setOnClickListener(new View.OnClickListener() {
	public void onClick(View view)
	{
		// Tokens are null before any search has returned one, and when the last response gave
		// none, so the button then does nothing.
		if(Globals.nextPageToken != null) 
			  new LongOperation().execute(new String[]{search.getText().toString().trim(),"next"});
			
	}
	});
Button media_prev = (Button) findViewById(R.id.youtube_prev);
media_prev.setOnClickListener(new View.OnClickListener() {
	public void onClick(View view)
	{
		if(Globals.prevPageToken !=null) 
	           new LongOperation().execute(new String[]{search.getText().toString().trim(),"prev"});		
	}
	});
   
// Shows the results of the previous search, kept in Globals.page.
web.loadData(Globals.page, "text/html", null);

}catch(Exception e){}
}
/**
 * params[0] is the query and params[1] the mode; the String result is always null.
 */
private class LongOperation extends AsyncTask<String, Integer, String> {
	 
	private ProgressDialog pdia;

	  


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
// Clearing here, before the request, means a search that fails early leaves an empty page and list
// rather than the old results.
Globals.page="";
 Globals.listarray.clear();
 

        	 pdia = new ProgressDialog(youtube.this);
		        pdia.setCancelable(false);
		        pdia.setMessage("Searching YouTube.....");
		        pdia.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        try{        
        	pdia.dismiss();
          web.loadData(Globals.page, "text/html", null);
        } catch (Exception e) {
           e.printStackTrace();
        }
        
        }

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pdia.setMessage("Finding Video...   "+progress[0]+"/"+progress[1]);
		}
        
		 @Override
	        protected String doInBackground(String... params) {
			
			 try {
		            /*
		             * The YouTube object is used to make all API requests. The last
		             * argument is required, but because we don't need anything
		             * initialized when the HttpRequest is initialized, we override
		             * the interface and provide a no-op function.
		             */
		           
		            youtube = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, new HttpRequestInitializer() {
		                public void initialize(HttpRequest request) throws IOException {
		                }
		            }).setApplicationName("youtube-cmdline-search-sample")
		                    .setRootUrl(System.getProperty("youtube.rootUrl", YouTube.DEFAULT_ROOT_URL)).build();

		            // Define the API request for retrieving search results.
		            YouTube.Search.List search = youtube.search().list("id,snippet");

		            String queryTerm = params[0];
		            // Restrict the search results to only include videos.
		            search.setQ(queryTerm);
		            search.setType("video");
		            // Only retrieve the fields that the application uses.
		            search.setFields("items(id/kind,id/videoId,snippet/title,snippet/thumbnails/default/url),nextPageToken,prevPageToken");
		            search.setKey("YOUR_API_KEY");
		           // The mode selects which saved token is sent, so "next" and "prev" step through
		           // pages of the same query.
		           if(params[1].equals("next"))
		            search.setPageToken(Globals.nextPageToken);
		           if(params[1].equals("prev"))
		        	   search.setPageToken(Globals.prevPageToken);
		            // Asks for up to 50 results per page.
		            search.setMaxResults(50L);
		            // Call the API.
		            SearchListResponse searchResponse = search.execute();
		            // Both tokens are overwritten by every successful search, so a missing token
		            // disables its button until a later search supplies one.
		            Globals.nextPageToken=searchResponse.getNextPageToken();
		            Globals.prevPageToken=searchResponse.getPrevPageToken();
		            List<SearchResult> searchResultList = searchResponse.getItems();
		            Iterator<SearchResult> iteratorSearchResults = searchResultList.iterator();
		            Globals.page = "<html><head></head><body>";
		                while (iteratorSearchResults.hasNext()) {
		       
		                    SearchResult singleVideo = iteratorSearchResults.next();
		                    ResourceId rId = singleVideo.getId();
		                    // Watch URLs are kept in the same order as the cells on the page.
		                    Globals.listarray.add("http://www.youtube.com/watch?v="+rId.getVideoId());
		   
		                    	// Each result becomes a cell one third of the page wide that
		                    	// floats left, so rows hold three thumbnails, each with its title
		                    	// linked to the watch URL.
		                    	Globals.page = Globals.page + 
		   
		"<div style=\"width: 33%;float: left;outline: 1px solid blue;\"><img width=100% src="+singleVideo.getSnippet().getThumbnails().getDefault().getUrl()+">"+"<div style=\"height: 20px;\"><a href=http://www.youtube.com/watch?v="+rId.getVideoId()+
		                                    ">" + singleVideo.getSnippet().getTitle() + "</a></div></div>";
		                }
		            Globals.page = Globals.page + "</body></html>";
		          
		        return null;
		            
		        } catch (Exception e) {
		      
		        	// On failure only the message is stored, in Globals.message; the task still
		        	// completes normally and the page shows what was built so far.
		        	Globals.message=e.getMessage();
		        }
		        
		

			return null;  
              }  
		
    }

WebView web;
}
