/*
 * Drives ChatActivityClient1 under Robolectric through the VIP drawer, empty states, tab switching
 * with drafts, sending, refresh, the channel drawer, private chats, the message menu, the
 * open-tabs dialog, emoji shortcuts and the close button. Every test opens the chat through
 * openController, which waits until the requested tab is current and both loading views are GONE.
 * Messages are found by their ending rather than by a full-list count. Where the world's content
 * could differ, tests compare engine state before and after an action.
 */
package pl.calbevel.zivera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The chat on the engine stand-in's default world (stubs/world.txt), or one of a test's own. The
 * stand-in keeps a world's state from test to test, so messages are sent only to the tab Handel
 * or to tabs of a test's own, and Default keeps the world's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Robolectric's application, used for intents and for system services such as the clipboard.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * For tests that never need lifecycle calls such as newIntent.
     */
    private ChatActivity open(String tab) {
        return openController(tab).get();
    }

    private ActivityController<ChatActivityClient1> openController(String tab) {
        // The same two extras that StartupActivity.openChat puts, so the chat starts as the engine
        // would start it.
        Intent intent = new Intent(app, ChatActivityClient1.class)
                .putExtra("localName", "Zivek")
                .putExtra("openTabName", tab);
        // setup drives create, start, postCreate and resume, so the views exist before the checks
        // below.
        ActivityController<ChatActivityClient1> controller = Robolectric.buildActivity(ChatActivityClient1.class, intent).setup();
        ChatActivity chat = controller.get();
        // Loading is asynchronous. Returning before the tab is current and both loading views are
        // GONE would let later reads see an empty or stale list.
        Ui.await(() -> tab.equals(Ui.selectedTab(chat))
                && chat.findViewById(R.id.vipLoading).getVisibility() == View.GONE
                && chat.findViewById(R.id.channelDrawerLoading).getVisibility() == View.GONE);
        return controller;
    }

    private static ViewGroup group(ChatActivity chat, int id) {
        return chat.findViewById(id);
    }

    private static List<String> messages(ChatActivity chat) {
        return Ui.texts(group(chat, R.id.messageListContainer));
    }

    private static void awaitMessage(ChatActivity chat, String text) {
        // Matches by suffix because each row begins with a time and sender prefix, so callers pass
        // only the tail.
        Ui.await(() -> messages(chat).stream().anyMatch(message -> message.endsWith(text)));
    }

    /**
     * Every child is cast to TextView, so each row of messageListContainer must be a TextView. The
     * error lists the current messages, which helps show why a lookup failed.
     */
    private static TextView message(ChatActivity chat, String text) {
        ViewGroup list = group(chat, R.id.messageListContainer);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().endsWith(text)) {
                return (TextView) list.getChildAt(i);
            }
        }
        throw new AssertionError("no message " + text + " in " + messages(chat));
    }

    private static void selectTab(ChatActivity chat, String tab) {
        // Switching tabs loads asynchronously, so this returns only once the clicked tab is
        // current.
        Ui.child(group(chat, R.id.chatTabsContainer), tab).performClick();
        Ui.await(() -> tab.equals(Ui.selectedTab(chat)));
    }

    private static AlertDialog latestDialog() {
        // Robolectric keeps only the most recent AlertDialog, so read it right after the click
        // that opens the dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static int color(int colorRes) {
        // Resolves through the application, to compare with colours set on views.
        return RuntimeEnvironment.getApplication().getColor(colorRes);
    }

    @Test
    public void vipDrawerListsOnlineFirstWithStatusDots() {
        ChatActivity chat = open("Handel");
        // Opens the VIP drawer so that its rows can be read.
        chat.findViewById(R.id.openVipDrawer).performClick();

        ViewGroup list = group(chat, R.id.vipListContainer);
        // Takes the first text of each row. The expected order is Online, then Pending, then
        // Offline, and it is not alphabetical: the Offline entry comes last although its name
        // sorts second.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(Ui.texts((ViewGroup) list.getChildAt(i)).get(0));
        }
        assertEquals(Arrays.asList("Anna (Online)", "Celina (Online)", "Dawid (Pending)", "Bartek (Offline)"), labels);
        // Row 2 is the Pending entry. Its first child is the status dot, whose GradientDrawable
        // fill must be vip_pending.
        View dawidDot = ((ViewGroup) list.getChildAt(2)).getChildAt(0);
        assertEquals(color(R.color.vip_pending), ((GradientDrawable) dawidDot.getBackground()).getColor().getDefaultColor());
        // A non-empty list hides the empty-state view.
        assertEquals(View.GONE, chat.findViewById(R.id.vipEmptyState).getVisibility());
    }

    @Test
    public void emptyStatesShowInAWorldWithoutVipsChannelsOrMessages() throws IOException {
        // A world holding only the local player and one channel tab with no messages. The
        // zivera.world property points the engine at this file.
        File world = File.createTempFile("world", ".txt");
        Files.write(world.toPath(), Arrays.asList("player|Zivek|1|0|255", "tab|Default|channel"));
        // The system property is process-wide, so the finally block clears it before later tests
        // run.
        System.setProperty("zivera.world", world.getPath());
        try {
            ChatActivity chat = open("Default");
            // All three empty-state views show, and the VIP list has no rows.
            assertEquals(View.VISIBLE, chat.findViewById(R.id.vipEmptyState).getVisibility());
            assertEquals(0, group(chat, R.id.vipListContainer).getChildCount());
            assertEquals(View.VISIBLE, chat.findViewById(R.id.channelDrawerEmptyState).getVisibility());
            assertEquals(View.VISIBLE, chat.findViewById(R.id.messageEmptyState).getVisibility());
        } finally {
            System.clearProperty("zivera.world");
        }
    }

    @Test
    public void vipStatusRules() {
        // Covers each input type fromRaw takes: booleans, numbers, strings and null. 2.5 gives
        // PENDING while 7 gives UNKNOWN, so numbers are not read as zero versus non-zero. A string
        // with a label before ON still gives ONLINE.
        assertEquals(ChatActivity.VipStatus.ONLINE, ChatActivity.VipStatus.fromRaw(true));
        assertEquals(ChatActivity.VipStatus.OFFLINE, ChatActivity.VipStatus.fromRaw(0));
        assertEquals(ChatActivity.VipStatus.PENDING, ChatActivity.VipStatus.fromRaw(2.5));
        assertEquals(ChatActivity.VipStatus.UNKNOWN, ChatActivity.VipStatus.fromRaw(7));
        assertEquals(ChatActivity.VipStatus.ONLINE, ChatActivity.VipStatus.fromRaw("Zalogowany: ON"));
        assertEquals(ChatActivity.VipStatus.PENDING, ChatActivity.VipStatus.fromRaw("pending"));
        assertEquals(ChatActivity.VipStatus.OFFLINE, ChatActivity.VipStatus.fromRaw("OFF"));
        assertEquals(ChatActivity.VipStatus.UNKNOWN, ChatActivity.VipStatus.fromRaw(null));
    }

    @Test
    public void tabsLoadColouredMessagesKeepDraftsAndSortNewestFirst() {
        ActivityController<ChatActivityClient1> controller = openController("Handel");
        ChatActivity chat = controller.get();
        // Handel's newest message appearing shows the tab has loaded.
        awaitMessage(chat, "12:02 Celina [LvL: 150| REB: 3]: Sprzedam miecz, kto chetny?");
        EditText input = chat.findViewById(R.id.messageInput);
        // A draft typed on Handel, to check that it survives a tab switch.
        input.setText("szkic oferty");

        selectTab(chat, "Default");
        // After one awaited message, the next line can check Default's other message directly.
        awaitMessage(chat, "12:00 Anna [LvL: 80| REB: 1]: Witajcie \uD83D\uDE42");
        assertTrue(messages(chat).contains("12:01 Bartek [LvL: 45]: Czesc Anna \u2764\uFE0F"));
        // The row's text colour must equal this exact ARGB value, alpha included, rather than the
        // default text colour.
        assertEquals(0xFFFF8000, message(chat, "Witajcie \uD83D\uDE42").getCurrentTextColor());
        // Drafts are kept per tab; Default had none, so the input is empty here.
        assertEquals("", input.getText().toString());
        // A snapshot used below to prove that the reload shows exactly Default's messages again.
        List<String> defaultMessages = messages(chat);

        selectTab(chat, "Handel");
        // Returning to Handel restores its draft.
        assertEquals("szkic oferty", input.getText().toString());

        // The engine opens the chat on Default while it shows Handel: Android hands the open chat
        // the intent, and its reload selects Default, shows only Default's messages and orders
        // the tabs by their newest message (Handel's is newer than Default's).
        StartupActivity client = Robolectric.buildActivity(StartupActivity.class).setup().get();
        client.openChat("Zivek", "Default");
        Intent intent = shadowOf(client).getNextStartedActivity();
        // With this flag set, handing the intent to controller.newIntent matches what Android
        // would do with the running chat.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        controller.newIntent(intent);
        // Checking equality with the snapshot, not just containment, proves no Handel rows were
        // left in the list.
        Ui.await(() -> "Default".equals(Ui.selectedTab(chat)) && messages(chat).equals(defaultMessages));
        // Only the first two tabs are compared, because other tabs depend on the world and on
        // earlier tests.
        assertEquals(Arrays.asList("Handel", "Default"), Ui.texts(group(chat, R.id.chatTabsContainer)).subList(0, 2));
    }

    @Test
    public void sendsTrimmedTextByButtonImeActionAndEnterButNotBlankText() {
        ChatActivity chat = open("Handel");
        EditText input = chat.findViewById(R.id.messageInput);

        // The surrounding spaces must be trimmed before sending. The awaited suffix ends at the
        // last letter, with nothing after it.
        input.setText("  Kupie tarcze  ");
        chat.findViewById(R.id.sendMessageButton).performClick();
        awaitMessage(chat, " Zivek [LvL: 120| REB: 2]: Kupie tarcze");
        // A successful send empties the input.
        assertEquals("", input.getText().toString());

        input.setText("Kupie helm");
        // The IME send action must send just as the button does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        awaitMessage(chat, "Zivek [LvL: 120| REB: 2]: Kupie helm");

        input.setText("Kupie buty");
        // A hardware Enter key-down is the third way to send.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitMessage(chat, "Zivek [LvL: 120| REB: 2]: Kupie buty");

        // Read straight from the engine, because sending blank text would leave nothing visible to
        // wait for.
        String before = StartupActivity.getMessages("Handel");
        input.setText("   ");
        chat.findViewById(R.id.sendMessageButton).performClick();
        // Whitespace-only input is not sent, so Handel's history in the engine is unchanged.
        assertEquals(before, StartupActivity.getMessages("Handel"));
    }

    @Test
    public void refreshAppendsNewMessagesAndMarksOtherTabsUnread() {
        // Private tabs created only in this test, so its message counts do not depend on other
        // tests.
        StartupActivity.openPrivateChannelStatic("Gosia");
        StartupActivity.openPrivateChannelStatic("Henryk");
        StartupActivity.sendChatMessage("Czesc Gosiu", "Gosia");
        StartupActivity.sendChatMessage("Czesc Henryku", "Henryk");
        ChatActivity chat = open("Gosia");
        awaitMessage(chat, "Czesc Gosiu");
        selectTab(chat, "Henryk");
        awaitMessage(chat, "Czesc Henryku");
        // Kept to check that a refresh appends to the list rather than rebuilding its rows.
        View first = group(chat, R.id.messageListContainer).getChildAt(0);

        // Messages come in as the engine sends them, each followed by ChatActivity.refreshCurrentChat(),
        // and leave the text being typed as it is.
        EditText input = chat.findViewById(R.id.messageInput);
        input.setText("Zaraz odpisze");
        // Sent through the engine, not through the chat's input, so it arrives the way another
        // player's message would.
        StartupActivity.sendChatMessage("Jestes tam?", "Henryk");
        awaitMessage(chat, "Jestes tam?");
        assertEquals("Zaraz odpisze", input.getText().toString());
        // Exactly the earlier message and the new one, with nothing duplicated.
        assertEquals(2, messages(chat).size());
        // The same view object at index 0 means the existing row was reused.
        assertSame(first, group(chat, R.id.messageListContainer).getChildAt(0));

        TextView gosia = Ui.child(group(chat, R.id.chatTabsContainer), "Gosia");
        // Before any new traffic, the tab that is not shown uses the default tab text colour.
        assertEquals(color(R.color.chat_tab_text_default), gosia.getCurrentTextColor());
        StartupActivity.sendChatMessage("Odpisz prosze", "Gosia");
        // A message on a tab that is not shown turns that tab unread-coloured and adds nothing to
        // the shown list.
        Ui.await(() -> gosia.getCurrentTextColor() == color(R.color.chat_tab_text_unread));
        assertEquals(2, messages(chat).size());
    }

    @Test
    public void channelDrawerJoinsChannelsWithAnIdAndSelectsTabsOfOthers() {
        ChatActivity chat = open("Handel");
        chat.findViewById(R.id.openChannelDrawer).performClick();
        ViewGroup channels = group(chat, R.id.channelDrawerList);
        // The drawer fills asynchronously, so wait for rows before reading them.
        Ui.await(() -> channels.getChildCount() > 0);
        assertEquals(Arrays.asList("Handel", "Pomoc", "Gildia", "Default"), Ui.texts(channels));

        // Pomoc is not yet a tab, so clicking it joins the channel; afterwards the engine lists it
        // as a channel tab, and it is selected.
        Ui.child(channels, "Pomoc").performClick();
        Ui.await(() -> "Pomoc".equals(Ui.selectedTab(chat)));
        assertTrue(StartupActivity.getTabs().contains("[\"Pomoc\",\"channel\"]"));

        chat.findViewById(R.id.openChannelDrawer).performClick();
        Ui.await(() -> channels.getChildCount() > 0);
        // Default is already open, so clicking it only selects the tab.
        Ui.child(channels, "Default").performClick();
        Ui.await(() -> "Default".equals(Ui.selectedTab(chat)));
    }

    @Test
    public void privateChatOpensFromAVipOrATypedNameButNotFromAnEmptyOne() {
        ChatActivity chat = open("Handel");
        chat.findViewById(R.id.openVipDrawer).performClick();
        ViewGroup vips = group(chat, R.id.vipListContainer);
        // Row 2 is the Pending VIP. Clicking a row opens a player tab even though that VIP is not
        // online.
        vips.getChildAt(2).performClick();
        Ui.await(() -> "Dawid".equals(Ui.selectedTab(chat)));
        assertTrue(StartupActivity.getTabs().contains("[\"Dawid\",\"player\"]"));

        EditText name = chat.findViewById(R.id.vipManualInput);
        // A typed name is trimmed before its private tab is opened.
        name.setText(" Ewa ");
        chat.findViewById(R.id.vipManualButton).performClick();
        Ui.await(() -> "Ewa".equals(Ui.selectedTab(chat)));

        // A blank name changes neither the engine's tab list nor the current tab.
        String tabs = StartupActivity.getTabs();
        name.setText("  ");
        chat.findViewById(R.id.vipManualButton).performClick();
        assertEquals(tabs, StartupActivity.getTabs());
        assertEquals("Ewa", Ui.selectedTab(chat));
    }

    @Test
    public void messageMenuCopiesOpensProfileAndStartsPrivateChat() {
        ChatActivity chat = open("Default");
        awaitMessage(chat, "Witajcie \uD83D\uDE42");

        // The first message offers only the copy item, while the player's message below offers
        // three items. The clickOnItem indices 0, 1 and 2 below depend on that order.
        message(chat, "11:59 Witaj w grze").performClick();
        assertArrayEquals(new CharSequence[]{"Kopiuj wiadomość"}, shadowOf(latestDialog()).getItems());

        message(chat, "Witajcie \uD83D\uDE42").performClick();
        assertArrayEquals(new CharSequence[]{"Wiadomość prywatna", "Kopiuj wiadomość", "Otwórz profil gracza"},
                shadowOf(latestDialog()).getItems());
        shadowOf(latestDialog()).clickOnItem(1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the text in the asserted form, which is not the displayed emoji
        // form.
        assertEquals("Witajcie :)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        message(chat, "Witajcie \uD83D\uDE42").performClick();
        shadowOf(latestDialog()).clickOnItem(2);
        Intent profile = shadowOf(chat).getNextStartedActivity();
        // The profile opens as an ACTION_VIEW intent whose URL carries the sender's name as its
        // name parameter.
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals("https://game.example/?subtopic=characters&name=Anna", profile.getDataString());

        message(chat, "Witajcie \uD83D\uDE42").performClick();
        // Item 0 opens a private player tab for the sender and selects it.
        shadowOf(latestDialog()).clickOnItem(0);
        Ui.await(() -> "Anna".equals(Ui.selectedTab(chat)));
        assertTrue(StartupActivity.getTabs().contains("[\"Anna\",\"player\"]"));
    }

    @Test
    public void openTabsDialogMarksUnreadTabsAndSelectsThePickedOne() {
        ChatActivity chat = open("Handel");
        ((ViewGroup) chat.findViewById(R.id.allChannelsButtonContainer)).getChildAt(0).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("Kanały", shadowOf(dialog).getTitle().toString());
        List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
        assertTrue(items.contains("Handel"));
        // An unread tab's item ends with a bullet, so it has to be looked up by that full label.
        assertTrue(items.contains("Default \u2022"));

        // Clicking the bulleted item still selects the tab under its plain name.
        shadowOf(dialog).clickOnItem(items.indexOf("Default \u2022"));
        Ui.await(() -> "Default".equals(Ui.selectedTab(chat)));
    }

    @Test
    public void emojiShortcutsAndEngineMappings() {
        // Emoji mappings are set through static calls, so this test clears them before it ends.
        ChatActivity.setEmoji(":miecz:", "\u2694");
        StartupActivity.sendChatMessage("Mam :miecz: :D", "Handel");
        ChatActivity chat = open("Handel");
        // When the message is shown, both the custom shortcut and the built-in :D shortcut are
        // converted.
        awaitMessage(chat, "Mam \u2694 \uD83D\uDE04");

        ChatActivity.clearEmojis();
        // Switching away and back reloads Handel. The cleared custom shortcut now stays as typed,
        // while the built-in one still converts.
        selectTab(chat, "Default");
        selectTab(chat, "Handel");
        awaitMessage(chat, "Mam :miecz: \uD83D\uDE04");
    }

    @Test
    public void closeButtonFinishesTheChat() {
        ChatActivity chat = open("Handel");
        chat.findViewById(R.id.closeChatButton).performClick();
        // Clicking close finishes the activity.
        assertTrue(chat.isFinishing());
    }
}
