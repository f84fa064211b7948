/*
 * Holds one wallpaper record parsed from a JSONObject and writes it back to JSON with the same
 * keys. getJSONObject's output can therefore be read again by the constructor.
 */
package com.welmetix.pigeons.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWallpaper {
    public int id;
    public String name;
    public String url;//full url
    public String thumb_url;//thumbnail url
    public String tags;
    public int rank;
    public int hit;//downloads hits
    public int width;
    public int height;
    /**
     * A missing or mistyped key stops parsing at that point. Earlier fields keep their values,
     * later ones stay 0 or null, and no exception reaches the caller.
     */
    public MyWallpaper(JSONObject jobj) {
        try {
            this.id=jobj.getInt("id");
            this.name=jobj.getString("name");
            this.url=jobj.getString("element_url");
            this.thumb_url=jobj.getString("thumb_url");
            this.tags=jobj.getString("tags");
            this.rank=jobj.getInt("rank");
            this.hit=jobj.getInt("hit");
            this.width=jobj.getInt("width");
            this.height=jobj.getInt("height");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     *used for saving in favorites
     * */
    public JSONObject getJSONObject(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("id",id);
            jsonObject.put("name",name);
            // The url field is stored under element_url to match the key the constructor reads.
            jsonObject.put("element_url",url);
            jsonObject.put("thumb_url",thumb_url);
            jsonObject.put("tags",tags);
            jsonObject.put("rank",rank);
            jsonObject.put("hit",hit);
            jsonObject.put("width",width);
            jsonObject.put("height",height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
