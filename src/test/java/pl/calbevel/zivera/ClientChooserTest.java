/*
 * Exercises ClientChooser, the launcher with four client slots, each with a start button, a status
 * line and a kill button. The tests check that ClientChooser is the package's launch activity and
 * that status refreshes run on the main looper only while the chooser is resumed. They also check
 * that the slot buttons start StartupActivity or MultiClient2-4 with FLAG_ACTIVITY_NEW_TASK. Kill
 * and exit must stop keeper services and kill processes only after confirmation; minimize only
 * moves the task back.
 */
package pl.calbevel.zivera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import pl.calbevel.zivera.keepers.ClientKeeper2;
import pl.calbevel.zivera.keepers.ClientKeeper3;

@RunWith(RobolectricTestRunner.class)
public class ClientChooserTest {
    /**
     * Indexed by slot minus one, so the three arrays must keep the same slot order.
     */
    private static final int[] BUTTONS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
    private static final int[] STATUSES = {R.id.status1, R.id.status2, R.id.status3, R.id.status4};
    private static final int[] KILLS = {R.id.kill1, R.id.kill2, R.id.kill3, R.id.kill4};

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher as the manifest's MAIN/LAUNCHER entry does. */
    private ActivityController<ClientChooser> launch() {
        // Asserting the component first proves that the package's launch intent resolves to
        // ClientChooser.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ClientChooser.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(ClientChooser.class, launch).setup();
    }

    private static String text(ClientChooser chooser, int id) {
        return ((TextView) chooser.findViewById(id)).getText().toString();
    }

    private static void tick() {
        // Advances the main looper by 100 ms. The tests rely on the chooser's status refresh
        // running within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Checks the latest dialog's message, presses the positive button, then idles the looper so
     * that work posted by the click runs before the assertions.
     */
    private static AlertDialog confirm(String expectedMessage) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expectedMessage, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void showsFourSlotsAndVersionAndRefreshesOnlyWhileResumed() {
        ActivityController<ClientChooser> controller = launch();
        ClientChooser chooser = controller.get();
        for (int index = 0; index < 4; index++) {
            assertEquals("KLIENT #" + (index + 1), text(chooser, BUTTONS[index]));
            assertEquals("Nieaktywny", text(chooser, STATUSES[index]));
            // At first every kill button is INVISIBLE, which keeps its space in the row layout.
            assertEquals(View.INVISIBLE, chooser.findViewById(KILLS[index]).getVisibility());
        }
        assertEquals("Wersja klienta: 1", text(chooser, R.id.version));

        Ui.runningSlots(app, 2);
        tick();
        assertEquals("URUCHOMIONY", text(chooser, R.id.status2));
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.kill2).getVisibility());

        // While paused, ticks do not refresh, so slot 4 still reads Nieaktywny.
        controller.pause();
        Ui.runningSlots(app, 4);
        tick();
        assertEquals("Nieaktywny", text(chooser, R.id.status4));
        controller.resume();
        // Resume refreshes at once, with no tick: slot 4 now shows as running and slot 2 as
        // inactive.
        assertEquals("URUCHOMIONY", text(chooser, R.id.status4));
        assertEquals("Nieaktywny", text(chooser, R.id.status2));
    }

    @Test
    public void slotButtonsStartTheirClientActivities() {
        ClientChooser chooser = launch().get();
        Class<?>[] clients = {StartupActivity.class, MultiClient2.class, MultiClient3.class, MultiClient4.class};
        for (int index = 0; index < 4; index++) {
            chooser.findViewById(BUTTONS[index]).performClick();
            Intent started = shadowOf(chooser).getNextStartedActivity();
            assertEquals(clients[index].getName(), started.getComponent().getClassName());
            // Every slot's start must carry FLAG_ACTIVITY_NEW_TASK.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void killButtonAsksByNameOrSlotThenClosesThatSlot() {
        ClientChooser chooser = launch().get();
        Ui.runningSlots(app, 2, 3);
        // The name is recorded through a slot 3 activity, and the status line then shows it on a
        // second line.
        ClientState.updateCharacterName(Robolectric.buildActivity(MultiClient3.class).setup().get(), "Zivek");
        tick();
        assertEquals("URUCHOMIONY\nZivek", text(chooser, R.id.status3));

        chooser.findViewById(R.id.kill2).performClick();
        // With no name recorded, the prompt names the slot number; the slot 3 prompt below uses
        // the name instead.
        confirm("Zamknac klienta #2?");
        // Confirming stops that slot's keeper and kills its process.
        assertEquals(ClientKeeper2.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(1002));

        chooser.findViewById(R.id.kill3).performClick();
        confirm("Zamknac Zivek?");
        assertEquals(ClientKeeper3.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(1003));
        // Killing a slot also clears its stored character name.
        assertEquals("", ClientState.getClientInfo(app, 3).characterName);
    }

    @Test
    public void minimizeMovesTheTaskToTheBack() {
        ClientChooser chooser = launch().get();
        chooser.findViewById(R.id.minimizeButton).performClick();
        // Minimize only moves the task to the back; nothing is killed or finished.
        assertTrue(shadowOf(chooser).isTaskMovedToBack());
    }

    @Test
    public void exitAsksThenStopsEveryKeeperAndKillsEveryClient() {
        ClientChooser chooser = launch().get();
        Ui.runningSlots(app, 1, 2, 4);
        chooser.findViewById(R.id.exitButton).performClick();
        // Nothing is killed before the user confirms.
        assertFalse(ShadowProcess.wasKilled(1001));
        confirm("Zamknac ekran wyboru i wszystkie uruchomione klienty?");

        // All four keepers are stopped, slot 3's included although it is not running, so exit
        // stops keepers without checking status.
        Set<String> stopped = new HashSet<>();
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(intent.getComponent().getShortClassName());
        }
        assertEquals(Set.of(".keepers.ClientKeeper", ".keepers.ClientKeeper2", ".keepers.ClientKeeper3",
                ".keepers.ClientKeeper4"), stopped);
        // After confirmation every running slot's process is killed and the chooser finishes.
        assertTrue(ShadowProcess.wasKilled(1001) && ShadowProcess.wasKilled(1002) && ShadowProcess.wasKilled(1004));
        assertTrue(chooser.isFinishing());
    }
}
