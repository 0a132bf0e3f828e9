package unnamed;

import android.view.View;

/**
 * View lookup for the databinding classes.
 */
public final class sC {
    private sC() {
    }

    /**
     * Returns the view with the given id inside rootView, or null when there is none.
     */
    public static View f(View rootView, int id) {
        return rootView.findViewById(id);
    }
}
