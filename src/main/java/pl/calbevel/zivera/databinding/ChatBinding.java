/*
 * Wraps the chat layout, whose LinearLayout root is the only view it exposes. No child ids are
 * looked up, so any LinearLayout root binds.
 */
package pl.calbevel.zivera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import pl.calbevel.zivera.R;

public final class ChatBinding {
  @NonNull
  private final LinearLayout rootView;

  private ChatBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaches through addView only on request. A true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatBinding bind(@NonNull View rootView) {
    // @NonNull is not checked at run time, so null is rejected here with a NullPointerException
    // whose message is "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    return new ChatBinding((LinearLayout) rootView);
  }
}
