// Stand-in for the rating service (not served): a confirmation only logs.
package rating;

import android.content.Context;
import android.util.Log;

public class AppRatingHelper {
    /** The user agreed to rate the app. */
    public static void handleConfirmation(Context context) {
        Log.i("AppRatingHelper", "handleConfirmation()");
    }
}
