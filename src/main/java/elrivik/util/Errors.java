/*
 * Reports exceptions by writing them, with their stack trace, to the Android error log.
 */
package elrivik.util;

import android.util.Log;

public final class Errors {
    private Errors() {
    }

    public static void report(Exception ex) {
        Log.e("Errors", "Reported error", ex);
    }
}
