// Stand-in for Google Play services (not served): a plain stand-in that lets the app run.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class AppInviteInvitationResult implements Result {
    private final Intent intent;

    AppInviteInvitationResult(Intent intent) {
        this.intent = intent;
    }

    public Status getStatus() {
        return new Status(intent != null && intent.getData() != null);
    }

    public Intent getInvitationIntent() {
        return intent;
    }
}
