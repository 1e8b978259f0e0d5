// Stand-in for Google Play services' PendingResult: the in-process data layer of stubs/ has its
// result at once.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        return mResult;
    }
}
