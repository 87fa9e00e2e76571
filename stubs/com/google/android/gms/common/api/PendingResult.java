/*
 * Stand-in for com.google.android.gms.common.api.PendingResult of Play services base: the result of a
 * stand-in call, handed to the callback when one is set.
 */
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
