// Stand-in for the PremiumHelper SDK's permission requester (not served): a request only logs.
package com.zipoapps.permissions;

import android.util.Log;

public abstract class BasePermissionRequester {
    /** Requests the permission. */
    public void d() {
        Log.i("BasePermissionRequester", "d()");
    }
}
