/*
 * Keeps one shared store of wallpaper entries: a list filled page by page from a JSON web service,
 * and a favorites list saved to a private app file as a JSON array. loadNextPage builds a request
 * URL from the tag string resource and the paging state left by the previous response. It queues
 * the request on the application's request queue, appends the parsed entries and reports success
 * or failure to the grid adapter. The favorites methods read or rewrite the whole file and match
 * entries by id. All state sits in public fields of the shared instance.
 */
package com.welmetix.pigeons.model;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.welmetix.pigeons.MyApplication;
import com.welmetix.pigeons.MyConstants;
import com.welmetix.pigeons.R;
import com.welmetix.pigeons.adapter.AdapterThumbGridView;
import com.welmetix.pigeons.utils.MyVolleyCacheRequest;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWallpapersManager {

    //define singleton
    private static MyWallpapersManager sharedInstance;
    /**
     * Creates the shared instance on the first call; synchronized so two threads making that first
     * call at once cannot each create one.
     */
    public static synchronized MyWallpapersManager getSharedInstance(){
        if (sharedInstance == null){
            sharedInstance = new MyWallpapersManager();
        }
        return sharedInstance;
    }
    //define MyWallpapers array
    public ArrayList<MyWallpaper> myWallpapers = new ArrayList<MyWallpaper>(100);
    //favorite Images array
    public ArrayList<MyWallpaper> favoriteMyWallpapers = new ArrayList<MyWallpaper>();

    //the last request status
    public String lastRequestStat = "";
    public int last_page_actual_wallpapers_count = 0;
    /**
     * Starts at -1 so the first loadNextPage asks for page 0; each parsed response then overwrites
     * it with the page the server reports.
     */
    public int last_page_number = -1;
    public int last_per_page_count = 0;
    public int total_wallpapers_in_this_tag = 0;//all pages of wallpapers count.
    public void loadNextPage(final AdapterThumbGridView thumbGridViewAdapter){

        // The page only advances once a response has been parsed, so a second call made before the
        // first one answers asks for the same page again.
        int nextpage = this.last_page_number+1;
        String tagQueryURI ="";
        String tag = MyApplication.getInstance().getString(R.string.tag);
        // Example: a tag resource "a|b" gives "&tag_name[]=a&tag_name[]=b&tag_mode_and=true",
        // while a single tag "a" gives "&tag_name=a".
        if(!tag.contains("|")){
            tagQueryURI = "&tag_name="+tag;
        }
        else{
            // String.split takes a regular expression, so the pipe must be escaped to be matched
            // literally.
            String[] splittedtags = tag.split("\\|");
            for(String mtag:splittedtags){
                tagQueryURI += "&tag_name[]="+mtag;
            }
            tagQueryURI += "&tag_mode_and=true";
        }
        // The server base comes from the "wallpapersServer" system property and falls back to the
        // built-in address when it is not set.
        String jsonURL = System.getProperty("wallpapersServer", "https://wallpapers.example") + "/ws.php?format=json&method=pwg.tags.getImages.sampleApps&per_page="+MyConstants.per_page+"&page="+nextpage+tagQueryURI+"&sample_random_seed="+MyApplication.myrandomseed;
        MyVolleyCacheRequest jsonObjectRequest = new MyVolleyCacheRequest
                (Request.Method.GET, jsonURL, new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse networkResponse) {
                        try {
                            // Decodes the body with the charset named in the response headers
                            // before parsing it as JSON.
                            String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                            JSONObject response = new JSONObject(jsonString);
                            MyWallpapersManager.this.lastRequestStat = response.getString("stat");
                            JSONObject jo_result = response.getJSONObject("result");
                            JSONObject jo_paging = jo_result.getJSONObject("paging");
                            // The paging fields are stored before the images are parsed, so a
                            // failure later in this block still leaves the page advanced.
                            MyWallpapersManager.this.last_page_number = jo_paging.getInt("page");
                            MyWallpapersManager.this.last_per_page_count = jo_paging.getInt("per_page");
                            MyWallpapersManager.this.last_page_actual_wallpapers_count = jo_paging.getInt("count");
                            MyWallpapersManager.this.total_wallpapers_in_this_tag = jo_paging.getInt("total_count");

                            JSONArray ja_images = jo_result.getJSONArray("images");
                            for(int i=0;i<ja_images.length();i++){
                                JSONObject jobj = ja_images.getJSONObject(i);
                                MyWallpaper mywallpaper = new MyWallpaper(jobj);
                                // Appends rather than replaces, so myWallpapers holds every loaded
                                // page in order.
                                MyWallpapersManager.this.myWallpapers.add(mywallpaper);
                            }
                            //done!
                            thumbGridViewAdapter.nextPageLoadComplete(true, "");
                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                            // Entries appended before the parse error stay in the list; the
                            // adapter gets the exception message.
                            thumbGridViewAdapter.nextPageLoadComplete(false, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures leave the paging state and the list unchanged.
                        thumbGridViewAdapter.nextPageLoadComplete(false, error.toString());

                    }
                });

        // The request runs asynchronously; results arrive later through the listeners above.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Reads the whole file, joins its lines with no separator and parses the result as one JSON
     * array. Entries are appended without clearing the list and without an id check, so loading
     * twice duplicates them. A missing file, as on first run, is only logged and leaves the list
     * as it was.
     */
    public void loadAllFavorites(){
        try {
            FileInputStream fis = MyApplication.getInstance().openFileInput (MyConstants.favoriteFileName);
            InputStreamReader isr = new InputStreamReader ( fis ) ;
            BufferedReader bufferedReader = new BufferedReader ( isr ) ;
            StringBuilder sb = new StringBuilder() ;
            String line ;
            while ( ( line = bufferedReader.readLine ( ) ) != null ) {
                sb.append ( line ) ;
            }
            bufferedReader.close();
            JSONArray ja_favorites = new JSONArray(sb.toString());
            for(int i=0;i<ja_favorites.length();i++){
                JSONObject jo_favorite = ja_favorites.getJSONObject(i);
                MyWallpaper fav_wallpaper = new MyWallpaper(jo_favorite);
                favoriteMyWallpapers.add(fav_wallpaper);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaces the file's previous content with the whole current list; getBytes uses the platform
     * default charset.
     */
    public void saveAllFavorites(){
        JSONArray ja_favorites = new JSONArray();
        for(int i=0;i<favoriteMyWallpapers.size();i++){
            MyWallpaper wallpaper = favoriteMyWallpapers.get(i);
            ja_favorites.put(wallpaper.getJSONObject());
        }
        try {
            FileOutputStream fos = MyApplication.getInstance().openFileOutput (MyConstants.favoriteFileName, Context.MODE_PRIVATE ) ;
            fos.write( ja_favorites.toString().getBytes() ) ;
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Keeps ids unique in the list by skipping any wallpaper whose id is already present. Nothing
     * is written to disk until saveAllFavorites runs.
     */
    public void addToFavorites(MyWallpaper mW){
        if(!isInFavorites(mW)){
            favoriteMyWallpapers.add(mW);
        }
    }
    /**
     * Removes only the first entry with a matching id, even if it is a different object. Does
     * nothing when there is no match.
     */
    public void removeFromFavorites(MyWallpaper mW){
        for(int i=0;i<favoriteMyWallpapers.size();i++){
            if(favoriteMyWallpapers.get(i).id == mW.id){
                favoriteMyWallpapers.remove(i);
                break;
            }
        }
    }
    /**
     * Linear scan that compares ids, not object identity.
     */
    public boolean isInFavorites(MyWallpaper mW){
        boolean isInFavorite = false;
        for(MyWallpaper fav_wallpaper:favoriteMyWallpapers){
            if(fav_wallpaper.id == mW.id){
                isInFavorite = true;
                break;
            }
        }
        return isInFavorite;
    }
}
