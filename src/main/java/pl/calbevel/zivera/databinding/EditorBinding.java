/*
 * Binds the editor layout: a FrameLayout root and one EditText found under R.id.input. inflate
 * inflates without attaching inside the inflater and adds the root to the parent only on request.
 * It then hands the root to bind, which fails with the resource name of input if that view is
 * missing.
 */
package pl.calbevel.zivera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import pl.calbevel.zivera.R;

import unnamed.ViewBindings;

public final class EditorBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText input;

  /**
   * Private, so instances come only from bind, which supplies input after its lookup has returned
   * non-null.
   */
  private EditorBinding(@NonNull FrameLayout rootView, @NonNull EditText input) {
    this.rootView = rootView;
    this.input = input;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout parameters here. addView attaches the root afterwards when
    // the flag is true, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorBinding bind(@NonNull View rootView) {
    // The required view is looked up; its id is reported if it is missing.
    int id;
    // A null lookup leaves the block with id set to R.id.input, and the return inside is the only
    // other way out.
    missingId: {
      id = R.id.input;
      EditText input = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      // The root is cast only after the lookup, so a missing input is reported before a
      // non-FrameLayout root would throw ClassCastException.
      return new EditorBinding((FrameLayout) rootView, input);
    }
    // Expands the numeric id to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
