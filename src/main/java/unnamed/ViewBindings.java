/*
 * Looks up a view by id, searching rootView itself as well as its descendants.
 */
package unnamed;

import android.view.View;

/**
 * View lookup for the databinding classes.
 */
public final class ViewBindings {
    private ViewBindings() {
    }

    /**
     * Returns the view with the given id inside rootView, or null when there is none.
     */
    public static View findChildViewById(View rootView, int id) {
        return rootView.findViewById(id);
    }
}
