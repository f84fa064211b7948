/*
 * Builds the suggested-app drawer entries from a JSON string kept in the default shared
 * preferences. defaultManager returns one lazily created instance bound to the application
 * context. getSuggestedApps parses the stored string each time it is called and returns a new
 * list.
 */
package com.welmetix.pigeons.model.NavDrawerItem;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welmetix.pigeons.MyApplication;
import com.welmetix.pigeons.MyConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestedAppsManager {
    private static SuggestedAppsManager defaultInstance = null;
    private Context myContext = null;
    public SuggestedAppsManager(Context c) {
        this.myContext = c;
    }

    public static synchronized SuggestedAppsManager defaultManager() {
        if (defaultInstance == null) {
            defaultInstance = new SuggestedAppsManager(MyApplication.getInstance());
        }
        return defaultInstance;
    }

    public List<SuggestedApp_DrawerItems> getSuggestedApps(){
        List<SuggestedApp_DrawerItems> apps = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
        // When the key has never been stored, the method returns an empty list.
        if(prefs.contains(MyConstants.suggestionEntriesJsonKey)){
            String appsJSON = prefs.getString(MyConstants.suggestionEntriesJsonKey,"");
            try {
                JSONObject jObj = new JSONObject(appsJSON);
                // The stored object is expected to hold its array under the same key that names
                // the preference.
                JSONArray appsJSONArray = jObj.getJSONArray(MyConstants.suggestionEntriesJsonKey);
                for(int i=0;i<appsJSONArray.length();i++){
                    JSONObject eachAppObject = appsJSONArray.getJSONObject(i);
                    String s_appname = eachAppObject.getString("s_appname");
                    String s_appid = eachAppObject.getString("s_appid");
                    String s_appicon_address = eachAppObject.getString("s_appicon_address");
                    String s_developer_store_id = eachAppObject.getString("developer_store_id");
                    s_developer_store_id = s_developer_store_id.substring(s_developer_store_id.lastIndexOf(MyConstants.storeSeparator) + MyConstants.storeSeparator.length());
                    // The store address is the base link with the app id appended.
                    String appAddressStoreUri = MyConstants.appsBaseLink+s_appid;
                    SuggestedApp_DrawerItems suggestedApp = new SuggestedApp_DrawerItems(s_appname, s_appicon_address, s_appid,appAddressStoreUri);
                    apps.add(suggestedApp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return apps;
    }
}
