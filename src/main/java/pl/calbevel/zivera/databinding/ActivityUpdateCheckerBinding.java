/*
 * Wraps the activity_update_checker layout, which exposes no child views, only its
 * ConstraintLayout root. Both inflate overloads end in bind, and getRoot() returns that root.
 */
package pl.calbevel.zivera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import pl.calbevel.zivera.R;

public final class ActivityUpdateCheckerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityUpdateCheckerBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpdateCheckerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpdateCheckerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view; addView does so afterwards only when asked, and it
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_update_checker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdateCheckerBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so a null argument is rejected here with a
    // NullPointerException whose message is "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any non-null ConstraintLayout is accepted because no child is looked up. A view of any other
    // type throws ClassCastException.
    return new ActivityUpdateCheckerBinding((ConstraintLayout) rootView);
  }
}
