/*
 * A plain public holder. DialogBuilder reads it only inside create, so later changes affect only
 * dialogs created afterwards.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * What DialogBuilder.create puts in its dialog: a title and a list of items, whose click calls
 * onClickListener with the clicked position.
 */
public class DialogParams {
    public CharSequence title;
    public CharSequence[] items;
    public DialogInterface.OnClickListener onClickListener;
}
