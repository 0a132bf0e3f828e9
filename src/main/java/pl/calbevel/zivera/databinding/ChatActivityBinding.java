/*
 * Gives typed access to the chat_activity layout: a DrawerLayout root and twenty-six child views
 * found by id. The children include four ProgressBars, two EditTexts, two Buttons, three
 * ImageButtons, and several TextViews and LinearLayouts. Both inflate overloads inflate without
 * attaching inside the inflater and finish in bind. bind looks up each id in field order, takes
 * the root itself as drawerLayout, and calls the private constructor only when nothing is missing.
 * The resulting binding holds only final references, so callers read views straight from its
 * fields and use getRoot() as the view to display.
 */
package pl.calbevel.zivera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import pl.calbevel.zivera.R;

import unnamed.ViewBindings;

public final class ChatActivityBinding {
  /**
   * Private and returned by getRoot(). bind also stores this same object in drawerLayout.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Every public field is final and non-null, because bind leaves the block before construction at
   * the first lookup that returns null.
   */
  @NonNull
  public final LinearLayout allChannelsButtonContainer;

  @NonNull
  public final LinearLayout channelDrawer;

  @NonNull
  public final TextView channelDrawerEmptyState;

  @NonNull
  public final TextView channelDrawerHeader;

  @NonNull
  public final LinearLayout channelDrawerList;

  /**
   * The four ProgressBar fields (channelDrawerLoading, chatTabsLoading, messageLoading,
   * vipLoading) are required like every other view, so a layout without any one of them cannot be
   * bound.
   */
  @NonNull
  public final ProgressBar channelDrawerLoading;

  @NonNull
  public final LinearLayout chatTabsContainer;

  @NonNull
  public final TextView chatTabsEmptyState;

  @NonNull
  public final ProgressBar chatTabsLoading;

  @NonNull
  public final ImageButton closeChatButton;

  /**
   * Not found by id: bind stores the root view here, so drawerLayout and getRoot() return the same
   * DrawerLayout.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView messageEmptyState;

  @NonNull
  public final EditText messageInput;

  @NonNull
  public final LinearLayout messageInputBar;

  @NonNull
  public final LinearLayout messageListContainer;

  @NonNull
  public final ProgressBar messageLoading;

  /**
   * A ScrollView nested inside the drawer and distinct from the root. bind's cast requires the
   * view under R.id.messageScroll to be a ScrollView.
   */
  @NonNull
  public final ScrollView messageScroll;

  @NonNull
  public final ImageButton openChannelDrawer;

  @NonNull
  public final ImageButton openVipDrawer;

  @NonNull
  public final Button sendMessageButton;

  @NonNull
  public final LinearLayout vipDrawer;

  @NonNull
  public final TextView vipEmptyState;

  @NonNull
  public final TextView vipHeader;

  @NonNull
  public final LinearLayout vipListContainer;

  @NonNull
  public final ProgressBar vipLoading;

  @NonNull
  public final Button vipManualButton;

  @NonNull
  public final EditText vipManualInput;

  /**
   * Private, so only bind creates instances. Parameters follow the alphabetical field order, and
   * several share a type, such as the TextViews and LinearLayouts. Swapping two of them would
   * still compile but would bind the wrong views.
   */
  private ChatActivityBinding(@NonNull DrawerLayout rootView,
      @NonNull LinearLayout allChannelsButtonContainer, @NonNull LinearLayout channelDrawer,
      @NonNull TextView channelDrawerEmptyState, @NonNull TextView channelDrawerHeader,
      @NonNull LinearLayout channelDrawerList, @NonNull ProgressBar channelDrawerLoading,
      @NonNull LinearLayout chatTabsContainer, @NonNull TextView chatTabsEmptyState,
      @NonNull ProgressBar chatTabsLoading, @NonNull ImageButton closeChatButton,
      @NonNull DrawerLayout drawerLayout, @NonNull TextView messageEmptyState,
      @NonNull EditText messageInput, @NonNull LinearLayout messageInputBar,
      @NonNull LinearLayout messageListContainer, @NonNull ProgressBar messageLoading,
      @NonNull ScrollView messageScroll, @NonNull ImageButton openChannelDrawer,
      @NonNull ImageButton openVipDrawer, @NonNull Button sendMessageButton,
      @NonNull LinearLayout vipDrawer, @NonNull TextView vipEmptyState,
      @NonNull TextView vipHeader, @NonNull LinearLayout vipListContainer,
      @NonNull ProgressBar vipLoading, @NonNull Button vipManualButton,
      @NonNull EditText vipManualInput) {
    this.rootView = rootView;
    this.allChannelsButtonContainer = allChannelsButtonContainer;
    this.channelDrawer = channelDrawer;
    this.channelDrawerEmptyState = channelDrawerEmptyState;
    this.channelDrawerHeader = channelDrawerHeader;
    this.channelDrawerList = channelDrawerList;
    this.channelDrawerLoading = channelDrawerLoading;
    this.chatTabsContainer = chatTabsContainer;
    this.chatTabsEmptyState = chatTabsEmptyState;
    this.chatTabsLoading = chatTabsLoading;
    this.closeChatButton = closeChatButton;
    this.drawerLayout = drawerLayout;
    this.messageEmptyState = messageEmptyState;
    this.messageInput = messageInput;
    this.messageInputBar = messageInputBar;
    this.messageListContainer = messageListContainer;
    this.messageLoading = messageLoading;
    this.messageScroll = messageScroll;
    this.openChannelDrawer = openChannelDrawer;
    this.openVipDrawer = openVipDrawer;
    this.sendMessageButton = sendMessageButton;
    this.vipDrawer = vipDrawer;
    this.vipEmptyState = vipEmptyState;
    this.vipHeader = vipHeader;
    this.vipListContainer = vipListContainer;
    this.vipLoading = vipLoading;
    this.vipManualButton = vipManualButton;
    this.vipManualInput = vipManualInput;
  }

  /**
   * Returns the root given to bind, which is also the object held in drawerLayout.
   */
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the caller adds getRoot() to a window or
   * container.
   */
  @NonNull
  public static ChatActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater with attachToRoot false, so there it only supplies layout
   * parameters. addView attaches the root afterwards when attachToParent is true. Passing true
   * with a null parent throws a NullPointerException at addView.
   */
  @NonNull
  public static ChatActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_activity, parent, false);
    if (attachToParent) {
      // Attaching after inflation keeps bind working on the inflated root, not on the parent that
      // an attaching inflate would return.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow the same alphabetical order as the fields, so when several ids are missing, the
   * one reported comes first alphabetically. Example: if both messageInput and vipHeader are
   * absent, the messageInput lookup breaks first and its name is thrown, and vipHeader is never
   * searched.
   */
  @NonNull
  public static ChatActivityBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the id of the first missing one is reported.
    int id;
    // Each break leaves this block with id still set to the lookup that failed. Only the return at
    // its end avoids the throw below.
    missingId: {
      // id is set before every lookup so that the value carried by a break matches the view that
      // was not found.
      id = R.id.allChannelsButtonContainer;
      LinearLayout allChannelsButtonContainer = (LinearLayout) ViewBindings.findChildViewById(
          rootView, id);
      if (allChannelsButtonContainer == null) {
        break missingId;
      }

      id = R.id.channelDrawer;
      LinearLayout channelDrawer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (channelDrawer == null) {
        break missingId;
      }

      id = R.id.channelDrawerEmptyState;
      TextView channelDrawerEmptyState = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (channelDrawerEmptyState == null) {
        break missingId;
      }

      id = R.id.channelDrawerHeader;
      TextView channelDrawerHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (channelDrawerHeader == null) {
        break missingId;
      }

      id = R.id.channelDrawerList;
      LinearLayout channelDrawerList = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (channelDrawerList == null) {
        break missingId;
      }

      id = R.id.channelDrawerLoading;
      ProgressBar channelDrawerLoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (channelDrawerLoading == null) {
        break missingId;
      }

      id = R.id.chatTabsContainer;
      LinearLayout chatTabsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (chatTabsContainer == null) {
        break missingId;
      }

      id = R.id.chatTabsEmptyState;
      TextView chatTabsEmptyState = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (chatTabsEmptyState == null) {
        break missingId;
      }

      id = R.id.chatTabsLoading;
      ProgressBar chatTabsLoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (chatTabsLoading == null) {
        break missingId;
      }

      id = R.id.closeChatButton;
      ImageButton closeChatButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (closeChatButton == null) {
        break missingId;
      }

      // Taken from the root in field order, between closeChatButton and messageEmptyState, with no
      // lookup or null check. A root that is not a DrawerLayout throws ClassCastException here,
      // after the first ten lookups have succeeded.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.messageEmptyState;
      TextView messageEmptyState = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageEmptyState == null) {
        break missingId;
      }

      id = R.id.messageInput;
      EditText messageInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.messageInputBar;
      LinearLayout messageInputBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (messageInputBar == null) {
        break missingId;
      }

      id = R.id.messageListContainer;
      LinearLayout messageListContainer = (LinearLayout) ViewBindings.findChildViewById(rootView,
          id);
      if (messageListContainer == null) {
        break missingId;
      }

      id = R.id.messageLoading;
      ProgressBar messageLoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (messageLoading == null) {
        break missingId;
      }

      id = R.id.messageScroll;
      // The cast requires a ScrollView under this id. A view of another type throws
      // ClassCastException rather than causing a break.
      ScrollView messageScroll = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (messageScroll == null) {
        break missingId;
      }

      id = R.id.openChannelDrawer;
      ImageButton openChannelDrawer = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (openChannelDrawer == null) {
        break missingId;
      }

      id = R.id.openVipDrawer;
      ImageButton openVipDrawer = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (openVipDrawer == null) {
        break missingId;
      }

      id = R.id.sendMessageButton;
      Button sendMessageButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (sendMessageButton == null) {
        break missingId;
      }

      id = R.id.vipDrawer;
      LinearLayout vipDrawer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (vipDrawer == null) {
        break missingId;
      }

      id = R.id.vipEmptyState;
      TextView vipEmptyState = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vipEmptyState == null) {
        break missingId;
      }

      id = R.id.vipHeader;
      TextView vipHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vipHeader == null) {
        break missingId;
      }

      id = R.id.vipListContainer;
      LinearLayout vipListContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (vipListContainer == null) {
        break missingId;
      }

      id = R.id.vipLoading;
      ProgressBar vipLoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (vipLoading == null) {
        break missingId;
      }

      id = R.id.vipManualButton;
      Button vipManualButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (vipManualButton == null) {
        break missingId;
      }

      id = R.id.vipManualInput;
      EditText vipManualInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (vipManualInput == null) {
        break missingId;
      }

      // Reached only when all twenty-six lookups returned non-null. rootView is cast again and
      // passed next to drawerLayout, so both parameters get the same object.
      return new ChatActivityBinding((DrawerLayout) rootView, allChannelsButtonContainer,
          channelDrawer, channelDrawerEmptyState, channelDrawerHeader, channelDrawerList,
          channelDrawerLoading, chatTabsContainer, chatTabsEmptyState, chatTabsLoading,
          closeChatButton, drawerLayout, messageEmptyState, messageInput, messageInputBar,
          messageListContainer, messageLoading, messageScroll, openChannelDrawer, openVipDrawer,
          sendMessageButton, vipDrawer, vipEmptyState, vipHeader, vipListContainer, vipLoading,
          vipManualButton, vipManualInput);
    }
    // getResourceName turns the last assigned id into its full resource name, so the message
    // identifies the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
