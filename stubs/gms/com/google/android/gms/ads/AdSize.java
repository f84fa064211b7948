// Stand-in for Google Play services (not served): a plain stand-in that lets the app run, no real ads.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
