// Stand-in for Google Play services (not served): a plain stand-in that lets the app run, no real ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
