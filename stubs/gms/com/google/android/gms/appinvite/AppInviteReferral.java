// Stand-in for Google Play services (not served): a plain stand-in that lets the app run.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {
    public static String getDeepLink(Intent intent) {
        return intent.getData() == null ? null : intent.getData().toString();
    }
}
