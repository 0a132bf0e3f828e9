/*
 * Follows one slot's life from ClientChooser to its client activity. Started and destroyed slots
 * are recorded in the client_state preferences, and the launcher row shows the running state and
 * the trimmed character name. warning starts the slot's keeper in the foreground, back closes one
 * slot or asks first, and openChat opens the slot's own chat class. startFromLauncher goes through
 * the real button click, so each test runs the class and intent that the launcher would use.
 */
package pl.calbevel.zivera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import pl.calbevel.zivera.keepers.ClientKeeper;
import pl.calbevel.zivera.keepers.ClientKeeper2;
import pl.calbevel.zivera.keepers.ClientKeeper3;

@RunWith(RobolectricTestRunner.class)
public class ClientSlotTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences state() {
        // The same file name that the code under test writes; its keys are client_N_active and
        // client_N_pid.
        return app.getSharedPreferences("client_state", Context.MODE_MULTI_PROCESS);
    }

    /** Starts slot N's activity from the launcher's button N. */
    private ActivityController<? extends StartupActivity> startFromLauncher(int slot) {
        ClientChooser chooser = Robolectric.buildActivity(ClientChooser.class).setup().get();
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
        chooser.findViewById(buttons[slot - 1]).performClick();
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        // Slot 1 is StartupActivity itself, and slots 2-4 are its MultiClient subclasses.
        Class<? extends StartupActivity> client = slot == 1 ? StartupActivity.class
                : slot == 2 ? MultiClient2.class : slot == 3 ? MultiClient3.class : MultiClient4.class;
        assertEquals(client.getName(), intent.getComponent().getClassName());
        // Built with the launcher's intent, so the extras and flags match a real launch.
        return Robolectric.buildActivity(client, intent).setup();
    }

    private String launcherStatus(int slot) {
        // A fresh chooser each time reads the status at that moment, so no refresh tick is needed.
        ClientChooser chooser = Robolectric.buildActivity(ClientChooser.class).setup().get();
        int[] statuses = {R.id.status1, R.id.status2, R.id.status3, R.id.status4};
        return ((TextView) chooser.findViewById(statuses[slot - 1])).getText().toString();
    }

    @Test
    public void startedSlotIsMarkedAndShownRunningUntilDestroyed() {
        ActivityController<? extends StartupActivity> client = startFromLauncher(2);
        // onCreate records the slot as active together with this process's pid.
        assertTrue(state().getBoolean("client_2_active", false));
        assertEquals(android.os.Process.myPid(), state().getInt("client_2_pid", 0));
        Ui.runningSlots(app, 2);
        assertEquals("URUCHOMIONY", launcherStatus(2));

        client.destroy();
        // Destroy clears the active flag; the default of true means a missing key also fails the
        // check.
        assertFalse(state().getBoolean("client_2_active", true));
    }

    @Test
    public void engineReportedCharacterNameShowsInTheLauncherRow() {
        StartupActivity client = startFromLauncher(3).get();
        Ui.runningSlots(app, 3);
        // The name is trimmed, and a blank name removes the second line.
        ClientState.updateCharacterName(client, "  Zivek ");
        assertEquals("URUCHOMIONY\nZivek", launcherStatus(3));

        ClientState.updateCharacterName(client, " ");
        assertEquals("URUCHOMIONY", launcherStatus(3));
    }

    private void assertKeeperInForeground(Class<? extends Service> keeper, String message, int tira) {
        // Takes the service start that Robolectric recorded and runs it through onStartCommand,
        // because Robolectric does not run started services by itself.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(keeper.getName(), intent.getComponent().getClassName());
        Service service = Robolectric.buildService(keeper, intent).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(message, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // tira becomes the id of the foreground notification.
        assertEquals(tira, shadowOf(service).getLastForegroundNotificationId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void engineWarningRunsTheSlotsKeeperInTheForeground() {
        // Slot 1 with threshold O starts ClientKeeper in the foreground with notification id 11.
        startFromLauncher(1).get().warning("Klient 1 dziala w tle", 11, Build.VERSION_CODES.O);
        assertKeeperInForeground(ClientKeeper.class, "Klient 1 dziala w tle", 11);

        StartupActivity client3 = startFromLauncher(3).get();
        client3.warning("Klient 3 dziala w tle", 33, Build.VERSION_CODES.O);
        assertKeeperInForeground(ClientKeeper3.class, "Klient 3 dziala w tle", 33);

        // A threshold above the running SDK level skips the start, so no service start is
        // recorded.
        client3.warning("Za nowy system", 34, Build.VERSION.SDK_INT + 1);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void backClosesTheOnlySlotAtOnce() {
        StartupActivity client = startFromLauncher(1).get();
        Ui.runningSlots(app, 1);
        client.onBackPressed();
        // With only this slot running, back closes at once with no dialog: the activity finishes,
        // its keeper stops and the active flag is cleared.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(client.isFinishing());
        assertEquals(ClientKeeper.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(state().getBoolean("client_1_active", true));
    }

    @Test
    public void backAsksWhenSeveralSlotsRunAndClosesOnlyThisOne() {
        StartupActivity client = startFromLauncher(2).get();
        Ui.runningSlots(app, 1, 2);
        client.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With several slots running, back asks first: positive closes only this slot, negative
        // closes all, and neutral cancels. Nothing closes until a button is pressed.
        assertEquals("Tylko obecny", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Wszystkie", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Anuluj", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertFalse(client.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.isFinishing());
        assertEquals(ClientKeeper2.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Only slot 2's keeper is stopped, and slot 1's process is not killed.
        assertFalse(ShadowProcess.wasKilled(1001));
    }

    @Test
    public void killAllClientsClosesTheOtherSlotsAndThisOne() {
        StartupActivity client = startFromLauncher(2).get();
        Ui.runningSlots(app, 1, 2, 3);
        ClientState.killAllClients(client);
        assertTrue(ShadowProcess.wasKilled(1001));
        assertTrue(ShadowProcess.wasKilled(1003));
        // The calling slot's own process is not killed; instead it finishes and marks itself
        // inactive.
        assertFalse(ShadowProcess.wasKilled(1002));
        assertTrue(client.isFinishing());
        assertFalse(state().getBoolean("client_2_active", true));
    }

    @Test
    public void engineOpensTheSlotsChatOnTheGivenTab() {
        StartupActivity client = startFromLauncher(4).get();
        client.openChat("Zivek", "Handel");
        Intent intent = shadowOf(client).getNextStartedActivity();
        // openChat on slot 4 targets ChatActivityClient4 and carries both extras.
        assertEquals(ChatActivityClient4.class.getName(), intent.getComponent().getClassName());
        assertEquals("Zivek", intent.getStringExtra("localName"));
        assertEquals("Handel", intent.getStringExtra("openTabName"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivityClient4.class, intent).setup().get();
        Ui.await(() -> "Handel".equals(Ui.selectedTab(chat)));
        // getClientId reports 4 for the chat that slot 4 opened.
        assertEquals(4, ClientState.getClientId(chat));
    }
}
