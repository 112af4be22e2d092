// Stand-in for MoPub's banner view (not served): holds no ad; destroy only logs.
package com.mopub.mobileads;

import android.util.Log;

public class MoPubView {
    public void destroy() {
        Log.i("MoPubView", "destroy()");
    }
}
