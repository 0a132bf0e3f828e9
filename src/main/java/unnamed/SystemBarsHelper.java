/*
 * Prepares the chat's window after a game screen. It clears the FLAG_FULLSCREEN that WindowSetup
 * sets, so the system bars show again, and paints both bars in chat_background.
 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor and setNavigationBarColor to
 * have any visible effect.
 */
package unnamed;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import pl.calbevel.zivera.R;

public final class SystemBarsHelper {
    private SystemBarsHelper() {
    }

    /**
     * Keeps the status and navigation bars shown, so that the window can resize above the
     * keyboard, and colours them as the chat's background.
     */
    public static void apply(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int background = ColorUtil.getColor(activity, R.color.chat_background);
        window.setStatusBarColor(background);
        window.setNavigationBarColor(background);
    }
}
