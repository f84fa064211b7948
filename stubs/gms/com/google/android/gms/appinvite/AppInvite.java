// Stand-in for Google Play services (not served): a plain stand-in that lets the app run.
// getInvitation succeeds only when the activity was started with a deep link (its intent's data).
package com.google.android.gms.appinvite;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class AppInvite {
    public static final Api API = new Api();

    public static class AppInviteApi {
        public static PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink) {
            return new PendingResult<>(new AppInviteInvitationResult(activity.getIntent()));
        }
    }
}
