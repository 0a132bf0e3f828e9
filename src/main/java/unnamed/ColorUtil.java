/*
 * Resolves a colour resource against the context's current theme.
 */
package unnamed;

import android.content.Context;

public final class ColorUtil {
    private ColorUtil() {
    }

    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes, context.getTheme());
    }
}
