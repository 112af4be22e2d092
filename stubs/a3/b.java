// Stand-in for Firebase Dynamic Links (not served; names as the obfuscated callers use them): the link service.
package a3;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class b {
    private static final b instance = new b();

    /** The service. */
    public static b c() {
        return instance;
    }

    /** A new link builder. */
    public a_2.c a() {
        return new a_2.c();
    }

    /** The deep link an intent carries: its data's "link" parameter, else its data; a null result without data. */
    public Task<c_2> b(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        String link = data.isHierarchical() ? data.getQueryParameter("link") : null;
        return Tasks.forResult(new c_2(link != null ? Uri.parse(link) : data));
    }
}
