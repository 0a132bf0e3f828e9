/*
 * Binds the activity_main layout, whose root is itself a DrawerLayout, to typed fields for that
 * drawer, a NavigationView and a ListView. Both inflate overloads end in bind. bind casts the root
 * first, then requires both child ids before calling the private constructor, and throws with the
 * resource name of the first id it cannot find.
 */
package pl.calbevel.zivera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import pl.calbevel.zivera.R;

import unnamed.ViewBindings;

public final class ActivityMainBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * The same object as rootView. The layout's root is the drawer, so bind casts the root instead
   * of searching for it by id.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final ListView roomsListView;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull NavigationView navigationView, @NonNull ListView roomsListView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.navigationView = navigationView;
    this.roomsListView = roomsListView;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only when attachToParent is true is the parent used for addView, so true with a null parent
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the id of the first missing one is reported.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a DrawerLayout throws
      // ClassCastException even when a child id is also missing.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.navigationView;
      NavigationView navigationView = (NavigationView) ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      // Example: if navigationView is found but roomsListView is absent, id holds
      // R.id.roomsListView at the break and the exception names it.
      id = R.id.roomsListView;
      ListView roomsListView = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (roomsListView == null) {
        break missingId;
      }

      // rootView is cast a second time here, so both constructor arguments refer to one object.
      return new ActivityMainBinding((DrawerLayout) rootView, drawerLayout, navigationView,
          roomsListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
