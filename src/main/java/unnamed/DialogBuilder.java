/*
 * Turns a DialogParams into an AlertDialog. Fill in params' title, items and listener first, then
 * call create, which makes a new dialog each time.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

public class DialogBuilder {
    public final DialogParams params = new DialogParams();
    private final Context context;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialog create() {
        return new AlertDialog.Builder(context)
                .setTitle(params.title)
                .setItems(params.items, params.onClickListener)
                .create();
    }
}
