/*
 * Sets the full-screen window flag for game screens. SystemBarsHelper clears this same flag when
 * the chat needs the bars back.
 */
package unnamed;

import android.app.Activity;
import android.view.WindowManager;

public final class WindowSetup {
    private WindowSetup() {
    }

    /**
     * Makes the window full screen, as for a game; called before setContentView.
     */
    public static void apply(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
