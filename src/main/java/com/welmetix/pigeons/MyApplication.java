/*
 * On startup, the app keeps itself as a static singleton, opens the default shared preferences,
 * and picks or restores a random seed. It then loads favorites, creates and updates the server
 * info, and initializes Mobile Ads. Any exception during this is printed and startup continues.
 * The seed is saved with the minute it was made, so each launch reuses it until
 * minutesBetweenSeedChange minutes pass. The class also owns one lazily built Volley queue, which
 * takes tagged requests that can be cancelled by tag.
 */
package com.welmetix.pigeons;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.welmetix.pigeons.model.MyWallpapersManager;
import com.welmetix.pigeons.utils.MyServerInfo;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MyApplication extends Application{

    private static MyApplication minstance;
    public static final String TAG = MyApplication.class.getSimpleName();
    private RequestQueue mRequestQueue;

    public static MyServerInfo myserverinfo;
    public SharedPreferences sharedPreferences;
    public static int myrandomseed;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // getInstance returns null until this assignment has run.
            minstance = this;
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            // Must come after sharedPreferences is set, because initializeseed reads and writes
            // through it.
            initializeseed();

            ///load all info for initialization
            MyWallpapersManager.getSharedInstance().loadAllFavorites();
            myserverinfo = new MyServerInfo(this);
            myserverinfo.update();
            MobileAds.initialize(this,getString(R.string.admob_app_id));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void initializeseed(){
        // Whole minutes since the epoch, the same unit as the stored time and
        // minutesBetweenSeedChange.
        long currentTime =  TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
        long timePast = 0;
        boolean shallICreateNewSeed = false;

        //seed is null / first time
        if(!sharedPreferences.contains(MyConstants.timeKey4Seed)) {
            shallICreateNewSeed = true;
            sharedPreferences.edit().putLong(MyConstants.timeKey4Seed, currentTime).commit();

        } else {
            // The absolute value means a clock moved backwards also counts as elapsed time. For
            // example, stored 1000 and now 2440 gives 1440, which meets a 1440-minute limit.
            timePast = Math.abs( currentTime - sharedPreferences.getLong(MyConstants.timeKey4Seed, 0) );
        }
        // On first run timePast stays 0, so only the flag set above forces a new seed.
        if(timePast >= MyConstants.minutesBetweenSeedChange)
            shallICreateNewSeed = true;

        if(shallICreateNewSeed) {
            // Gives a value from 0 to 999, stored with the current minute so later launches reuse
            // it.
            myrandomseed = new Random().nextInt(1000);
            sharedPreferences.edit().putLong(MyConstants.timeKey4Seed, currentTime).commit();
            sharedPreferences.edit().putInt(MyConstants.seedKey, myrandomseed).commit();
        } else{
            // Falls back to 0 if the seed key is missing.
            myrandomseed = sharedPreferences.getInt(MyConstants.seedKey,0);
        }
    }

    public static synchronized MyApplication getInstance(){
        return minstance;
    }

    public RequestQueue getRequestQueue(){
        // Built once on first use and then shared by all callers.
        if(mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also reaches these
        // requests.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T>void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If no request was ever queued, the queue doesn't exist and nothing is cancelled.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

}
