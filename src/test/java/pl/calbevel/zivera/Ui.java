/*
 * Static helpers for the tests, in a class that cannot be instantiated. await polls by idling the
 * main looper and sleeping, which lets work that background threads post back to the main thread
 * be delivered. texts and child read a group's direct TextView children, and selectedTab reads the
 * tab container of a ChatActivity. runningSlots seeds the shadow ActivityManager's process list.
 */
package pl.calbevel.zivera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: waiting for the app's background loads, reading views, and the process
 * list that ClientState reads.
 */
final class Ui {
    private Ui() {
    }

    /** Runs the main looper, while the app's background threads work, until the condition holds. */
    static void await(BooleanSupplier condition) {
        // Up to 500 rounds with a 10 ms sleep each give roughly five seconds, plus idle time,
        // before the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling before the check runs work that is already queued, so a condition that holds
            // after it returns at once without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("the condition never held");
    }

    /** The texts of the group's TextView children, in order. */
    static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only direct children count; TextViews nested deeper inside child groups are not
            // read.
            if (child instanceof TextView) {
                texts.add(((TextView) child).getText().toString());
            }
        }
        return texts;
    }

    /** The group's TextView child that shows the text. */
    static TextView child(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) {
                return (TextView) child;
            }
        }
        // The failure message lists every text the group does show, so a mismatch can be read off
        // directly.
        throw new AssertionError("no " + text + " in " + texts(group));
    }

    /** The name of the chat's selected tab, or null. */
    static String selectedTab(ChatActivity chat) {
        ViewGroup tabs = chat.findViewById(R.id.chatTabsContainer);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // The first selected child is returned, and the cast assumes that the child is a
            // TextView.
            if (tabs.getChildAt(i).isSelected()) {
                return ((TextView) tabs.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    /** Makes the process list hold "<package>:clientN" with pid 1000 + N for each given slot. */
    static void runningSlots(Context context, int... slots) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int slot : slots) {
            // For example, slots 1 and 3 give processes ending in ":client1" and ":client3" with
            // pids 1001 and 1003; no package list is passed.
            processes.add(new ActivityManager.RunningAppProcessInfo(
                    context.getPackageName() + ":client" + slot, 1000 + slot, null));
        }
        // Each call replaces the whole list, so a call with no slots leaves it empty.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }
}
