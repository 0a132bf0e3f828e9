/*
 * Stops the screen from timing out while a game activity's window is visible, by setting a window
 * flag.
 */
package pl.calbevel.zivera;

import android.app.Activity;
import android.view.WindowManager;

public final class ScreenAwake {
    private ScreenAwake() {
    }

    /**
     * Keeps the screen on while the activity's window shows.
     */
    public static void keepOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
