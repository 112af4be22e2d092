// Stand-in for Firebase Dynamic Links' received link data (not served; obfuscated name as called).
package a3;

import android.net.Uri;

public class c_2 {
    private final Uri link;

    c_2(Uri link) {
        this.link = link;
    }

    /** The deep link. */
    public Uri a() {
        return link;
    }
}
