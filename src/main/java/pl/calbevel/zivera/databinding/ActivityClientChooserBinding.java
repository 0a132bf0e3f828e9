/*
 * Gives typed access to the activity_client_chooser layout, whose root is a ScrollView. Both
 * inflate overloads end in bind, and a caller with an already inflated tree can call bind
 * directly. bind looks up twenty child views by id, one after another, and calls the private
 * constructor only when every lookup succeeds. The result is a fixed set of final references, so
 * callers read views from its public fields and place getRoot() in a window or parent. A layout
 * missing any of these ids makes bind throw instead of returning a partly filled binding.
 */
package pl.calbevel.zivera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import pl.calbevel.zivera.R;

import unnamed.ViewBindings;

public final class ActivityClientChooserBinding {
  /**
   * The top view of the tree. It is exposed only through getRoot() and is the same object that was
   * passed to bind.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Every public field is final and is set once from a lookup that bind has already checked for
   * null, so no field of a built binding is null.
   */
  @NonNull
  public final TextView backgroundInfo;

  /**
   * button1 to button4, kill1 to kill4 and status1 to status4 each have their own id, so all
   * twelve must exist in the layout for bind to succeed.
   */
  @NonNull
  public final MaterialButton button1;

  @NonNull
  public final MaterialButton button2;

  @NonNull
  public final MaterialButton button3;

  @NonNull
  public final MaterialButton button4;

  @NonNull
  public final LinearLayout clientRows;

  @NonNull
  public final MaterialButton exitButton;

  @NonNull
  public final MaterialButton kill1;

  @NonNull
  public final MaterialButton kill2;

  @NonNull
  public final MaterialButton kill3;

  @NonNull
  public final MaterialButton kill4;

  @NonNull
  public final MaterialButton minimizeButton;

  @NonNull
  public final ConstraintLayout relativeLayout;

  @NonNull
  public final TextView status1;

  @NonNull
  public final TextView status2;

  @NonNull
  public final TextView status3;

  @NonNull
  public final TextView status4;

  @NonNull
  public final TextView titleChooseClient;

  @NonNull
  public final TextView version;

  @NonNull
  public final LinearLayout windowActions;

  /**
   * Private, so instances come only from bind. The constructor only stores arguments that bind has
   * already checked.
   */
  private ActivityClientChooserBinding(@NonNull ScrollView rootView,
      @NonNull TextView backgroundInfo, @NonNull MaterialButton button1,
      @NonNull MaterialButton button2, @NonNull MaterialButton button3,
      @NonNull MaterialButton button4, @NonNull LinearLayout clientRows,
      @NonNull MaterialButton exitButton, @NonNull MaterialButton kill1,
      @NonNull MaterialButton kill2, @NonNull MaterialButton kill3, @NonNull MaterialButton kill4,
      @NonNull MaterialButton minimizeButton, @NonNull ConstraintLayout relativeLayout,
      @NonNull TextView status1, @NonNull TextView status2, @NonNull TextView status3,
      @NonNull TextView status4, @NonNull TextView titleChooseClient, @NonNull TextView version,
      @NonNull LinearLayout windowActions) {
    this.rootView = rootView;
    this.backgroundInfo = backgroundInfo;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.clientRows = clientRows;
    this.exitButton = exitButton;
    this.kill1 = kill1;
    this.kill2 = kill2;
    this.kill3 = kill3;
    this.kill4 = kill4;
    this.minimizeButton = minimizeButton;
    this.relativeLayout = relativeLayout;
    this.status1 = status1;
    this.status2 = status2;
    this.status3 = status3;
    this.status4 = status4;
    this.titleChooseClient = titleChooseClient;
    this.version = version;
    this.windowActions = windowActions;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attachment, so the caller must add getRoot() to a container
   * itself.
   */
  @NonNull
  public static ActivityClientChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater with attachToRoot false, so there it only supplies layout
   * parameters. Attachment happens afterwards through addView and only when attachToParent is
   * true. Passing true with a null parent therefore calls addView on null and throws a
   * NullPointerException.
   */
  @NonNull
  public static ActivityClientChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_client_chooser, parent, false);
    // Attaching here rather than inside the inflater means bind always receives the inflated root
    // itself, never the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, and the first null ends the search. Example: if button1 and
   * button2 are found but button3 is not, id still holds R.id.button3 when the block is left, so
   * the exception names it and no later view is searched.
   */
  @NonNull
  public static ActivityClientChooserBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the id of the first missing one is reported.
    int id;
    // Each break jumps straight to the throw below with id already set, and the return inside is
    // the only way to avoid that throw. The label and the string below may share the name
    // missingId because Java keeps labels and variables apart.
    missingId: {
      // id is assigned before each lookup so that a break carries the id that just failed.
      id = R.id.backgroundInfo;
      TextView backgroundInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (backgroundInfo == null) {
        break missingId;
      }

      id = R.id.button1;
      MaterialButton button1 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      MaterialButton button2 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      MaterialButton button3 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      MaterialButton button4 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.clientRows;
      LinearLayout clientRows = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (clientRows == null) {
        break missingId;
      }

      id = R.id.exitButton;
      MaterialButton exitButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.kill1;
      MaterialButton kill1 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (kill1 == null) {
        break missingId;
      }

      id = R.id.kill2;
      MaterialButton kill2 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (kill2 == null) {
        break missingId;
      }

      id = R.id.kill3;
      MaterialButton kill3 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (kill3 == null) {
        break missingId;
      }

      id = R.id.kill4;
      MaterialButton kill4 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (kill4 == null) {
        break missingId;
      }

      id = R.id.minimizeButton;
      MaterialButton minimizeButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (minimizeButton == null) {
        break missingId;
      }

      // The view under R.id.relativeLayout is cast to ConstraintLayout, so the layout must declare
      // that id on a ConstraintLayout or a ClassCastException follows.
      id = R.id.relativeLayout;
      ConstraintLayout relativeLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView,
          id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.status1;
      TextView status1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (status1 == null) {
        break missingId;
      }

      id = R.id.status2;
      TextView status2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (status2 == null) {
        break missingId;
      }

      id = R.id.status3;
      TextView status3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (status3 == null) {
        break missingId;
      }

      id = R.id.status4;
      TextView status4 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (status4 == null) {
        break missingId;
      }

      id = R.id.titleChooseClient;
      TextView titleChooseClient = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleChooseClient == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      id = R.id.windowActions;
      LinearLayout windowActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (windowActions == null) {
        break missingId;
      }

      // The root is cast to ScrollView only here, after all twenty lookups. A missing child is
      // therefore reported before a root of the wrong type would fail.
      return new ActivityClientChooserBinding((ScrollView) rootView, backgroundInfo, button1,
          button2, button3, button4, clientRows, exitButton, kill1, kill2, kill3, kill4,
          minimizeButton, relativeLayout, status1, status2, status3, status4, titleChooseClient,
          version, windowActions);
    }
    // Turns the numeric id into its full resource name, so the message names the view rather than
    // showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
