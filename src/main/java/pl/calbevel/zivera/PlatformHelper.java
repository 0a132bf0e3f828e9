/*
 * Returns the notification system service untyped, so callers must cast it.
 */
package pl.calbevel.zivera;

import android.content.Context;

public final class PlatformHelper {
    private PlatformHelper() {
    }

    public static Object getNotificationManager(Context context) {
        return context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
