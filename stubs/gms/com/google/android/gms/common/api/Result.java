// Stand-in for Google Play services (not served): a plain stand-in that lets the app run.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
