// Stand-in for Google Play services (not served): a plain stand-in that lets the app run.
// The result is at hand when it is made, so the callback is told at once.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
