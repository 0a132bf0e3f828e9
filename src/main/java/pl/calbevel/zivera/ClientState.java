/*
 * Static helpers for four client slots, each expected to run in its own process named after the
 * package plus ":client" and the slot number. Whether a slot is running is read live from
 * ActivityManager's process list, while a shared SharedPreferences file stores each slot's active
 * flag, pid and character name under id-formatted keys. Clients register themselves with
 * markStarted and updateCharacterName, and the chooser reads them with getClientInfo. The kill and
 * exit paths stop the slot's keeper service, find its pid, clear its stored entries and kill the
 * process, and the calling process kills itself last after a short delay.
 */
package pl.calbevel.zivera;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.calbevel.zivera.keepers.ClientKeeper;
import pl.calbevel.zivera.keepers.ClientKeeper2;
import pl.calbevel.zivera.keepers.ClientKeeper3;
import pl.calbevel.zivera.keepers.ClientKeeper4;

public final class ClientState {
    /**
     * Slot ids run from 1 to CLIENT_COUNT; every loop here uses that range, and getKeeperClass
     * maps only these four ids.
     */
    private static final int CLIENT_COUNT = 4;
    private static final String PREFS = "client_state";
    /**
     * Formatted with the slot id, so slot 3 uses the keys "client_3_active", "client_3_pid" and
     * "client_3_character".
     */
    private static final String KEY_ACTIVE = "client_%d_active";
    private static final String KEY_PID = "client_%d_pid";
    private static final String KEY_CHARACTER = "client_%d_character";

    private ClientState() {
    }

    /**
     * An immutable snapshot: running is true exactly when pid > 0, and characterName is never
     * null, with "" meaning no name is stored.
     */
    public static final class Info {
        public final int id;
        public final boolean running;
        public final int pid;
        public final String characterName;

        private Info(int id, boolean running, int pid, String characterName) {
            this.id = id;
            this.running = running;
            this.pid = pid;
            this.characterName = characterName;
        }
    }

    /**
     * Identifies the slot by the context's class. MultiClient2 to 4 and their ChatActivityClient
     * classes map to 2 to 4; any other context, including the base StartupActivity,
     * ChatActivityClient1 or the chooser, yields 1.
     */
    public static int getClientId(Context context) {
        if (context instanceof MultiClient4 || context instanceof ChatActivityClient4) {
            return 4;
        }
        if (context instanceof MultiClient3 || context instanceof ChatActivityClient3) {
            return 3;
        }
        if (context instanceof MultiClient2 || context instanceof ChatActivityClient2) {
            return 2;
        }
        return 1;
    }

    public static void markStarted(Context context) {
        int id = getClientId(context);
        Log.i("FirebaseCrashlytics", "markStarted clientId=" + id + ", class=" + context.getClass().getSimpleName() + ", pid=" + android.os.Process.myPid());
        // commit writes synchronously, so the flag and pid are stored before this returns.
        prefs(context).edit()
                .putBoolean(String.format(KEY_ACTIVE, id), true)
                .putInt(String.format(KEY_PID, id), android.os.Process.myPid())
                .commit();
    }

    public static void markStopped(Context context) {
        markStopped(context, getClientId(context));
    }

    /**
     * Trims the name, and removes the stored key when the result is null or empty. For example, "
     * Ala " is stored as "Ala", and "   " deletes the entry. In both cases it also marks the slot
     * active and refreshes its pid.
     */
    public static void updateCharacterName(Context context, String characterName) {
        int id = getClientId(context);
        String value = characterName == null ? "" : characterName.trim();
        Log.i("FirebaseCrashlytics", "updateCharacterName clientId=" + id + ", class=" + context.getClass().getSimpleName() + ", pid=" + android.os.Process.myPid() + ", value=" + value);
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value.isEmpty()) {
            editor.remove(String.format(KEY_CHARACTER, id));
        } else {
            editor.putString(String.format(KEY_CHARACTER, id), value);
        }
        editor.putBoolean(String.format(KEY_ACTIVE, id), true)
                .putInt(String.format(KEY_PID, id), android.os.Process.myPid())
                .commit();
    }

    /**
     * The pid comes from the live process list, not from the stored pid, so a client that died
     * without calling markStopped still reads as not running; the name, however, comes from
     * preferences and may be stale.
     */
    public static Info getClientInfo(Context context, int id) {
        int pid = getRunningClientPid(context, id);
        String characterName = prefs(context).getString(String.format(KEY_CHARACTER, id), "");
        Log.i("FirebaseCrashlytics", "getClientInfo clientId=" + id + ", pid=" + pid + ", character=" + characterName);
        return new Info(id, pid > 0, pid, characterName == null ? "" : characterName);
    }

    /**
     * Returns the ids of live client processes in ascending order; the list is empty when none are
     * found.
     */
    public static List<Integer> getRunningClientIds(Context context) {
        List<Integer> ids = new ArrayList<>();
        for (int id = 1; id <= CLIENT_COUNT; id++) {
            if (getRunningClientPid(context, id) > 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    public static void confirmExit(final Activity activity) {
        List<Integer> running = getRunningClientIds(activity);
        // With zero or one running client, no dialog appears and only the calling client is
        // closed. With two or more, for example clients 1 and 3, the user picks the current
        // client, all clients, or Anuluj, whose null listener just dismisses the dialog.
        if (running.size() <= 1) {
            killCurrentClient(activity);
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle("Wyjsc z gry?")
                .setMessage("Masz uruchomionych kilka klientow. Zamknac tylko obecnego czy wszystkie?")
                .setPositiveButton("Tylko obecny", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        killCurrentClient(activity);
                    }
                })
                .setNegativeButton("Wszystkie", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApplication(activity);
                    }
                })
                .setNeutralButton("Anuluj", null)
                .show();
    }

    public static void confirmExitApplication(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Zamknac aplikacje?")
                .setMessage("Zamknac ekran wyboru i wszystkie uruchomione klienty?")
                .setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApplication(activity);
                    }
                })
                .setNegativeButton("Anuluj", null)
                .show();
    }

    /**
     * First stops all four keeper services, then clears each slot's preferences and kills every
     * client process except the caller's own. It then removes all of the app's tasks and finishes
     * this activity, and the caller's own process is killed last after 250 ms.
     */
    public static void exitApplication(Activity activity) {
        final int currentPid = android.os.Process.myPid();
        Log.i("FirebaseCrashlytics", "exitApplication requested from " + activity.getClass().getSimpleName()
                + ", currentPid=" + currentPid
                + ", runningClients=" + getRunningClientIds(activity));
        for (int id = 1; id <= CLIENT_COUNT; id++) {
            stopKeeper(activity, id);
        }
        for (int id = 1; id <= CLIENT_COUNT; id++) {
            int pid = getRunningClientPid(activity, id);
            markStopped(activity, id);
            Log.i("FirebaseCrashlytics", "exitApplication client #" + id + " pid=" + pid);
            // The caller's own pid is skipped here, because killing it now would end the process
            // before the task removal and the delayed self-kill below run.
            if (pid > 0 && pid != currentPid) {
                android.os.Process.killProcess(pid);
                Log.i("FirebaseCrashlytics", "exitApplication killProcess client #" + id + " pid=" + pid);
            }
        }
        finishAllAppTasks(activity);
        Log.i("FirebaseCrashlytics", "exitApplication finishAndRemoveTask current activity");
        activity.finishAndRemoveTask();
        // currentPid was captured at entry, so the delayed kill targets the process that made the
        // request.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("FirebaseCrashlytics", "exitApplication killProcess current pid=" + currentPid);
                android.os.Process.killProcess(currentPid);
            }
        }, 250L);
    }

    /**
     * Removes every task that ActivityManager reports for this app; each removal has its own try
     * block, so one failure does not skip the rest. A null manager or a null task list makes this
     * a no-op.
     */
    private static void finishAllAppTasks(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            Log.w("FirebaseCrashlytics", "finishAllAppTasks skipped: ActivityManager null");
            return;
        }
        List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
        Log.i("FirebaseCrashlytics", "finishAllAppTasks count=" + (appTasks == null ? -1 : appTasks.size()));
        if (appTasks == null) {
            return;
        }
        for (ActivityManager.AppTask task : appTasks) {
            try {
                task.finishAndRemoveTask();
                Log.i("FirebaseCrashlytics", "finishAllAppTasks removed task");
            } catch (Exception e) {
                Log.w("FirebaseCrashlytics", "finishAllAppTasks failed", e);
            }
        }
    }

    public static void confirmKillClient(final Activity activity, final int id) {
        Info info = getClientInfo(activity, id);
        // Falls back to "klienta #" plus the id when no character name is stored, for example
        // "klienta #2".
        String name = info.characterName.isEmpty() ? "klienta #" + id : info.characterName;
        new AlertDialog.Builder(activity)
                .setTitle("Zamknac klienta?")
                .setMessage("Zamknac " + name + "?")
                .setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        killClient(activity, id);
                    }
                })
                .setNegativeButton("Anuluj", null)
                .show();
    }

    /**
     * Takes the self-kill path only when the target is the caller's own slot and the caller is a
     * StartupActivity, including the MultiClient subclasses. From the chooser, killClient(chooser,
     * 1) gets id 1 but is not a StartupActivity, so it kills client 1's process by pid. When no
     * process is found, the preferences are still cleared.
     */
    public static void killClient(Context context, int id) {
        if (id == getClientId(context) && context instanceof StartupActivity) {
            killCurrentClient((Activity) context);
            return;
        }
        stopKeeper(context, id);
        int pid = getRunningClientPid(context, id);
        markStopped(context, id);
        if (pid > 0) {
            android.os.Process.killProcess(pid);
        }
    }

    /**
     * Stops every keeper, including the caller's own, then kills every other live client, and
     * calls killCurrentClient last so that the calling process outlives the others.
     */
    public static void killAllClients(Activity activity) {
        int currentId = getClientId(activity);
        for (int id = 1; id <= CLIENT_COUNT; id++) {
            stopKeeper(activity, id);
        }
        for (int id = 1; id <= CLIENT_COUNT; id++) {
            if (id == currentId) {
                continue;
            }
            int pid = getRunningClientPid(activity, id);
            markStopped(activity, id);
            if (pid > 0) {
                android.os.Process.killProcess(pid);
            }
        }
        killCurrentClient(activity);
    }

    /**
     * Stops the caller's keeper and clears its slot, finishes its task, and then kills its own
     * process after 150 ms.
     */
    public static void killCurrentClient(Activity activity) {
        int id = getClientId(activity);
        stopKeeper(activity, id);
        markStopped(activity, id);
        activity.finishAndRemoveTask();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 150L);
    }

    /**
     * Finds the pid of the process named "<package>:client<id>", such as "<package>:client2" for
     * id 2. Returns 0 when ActivityManager or its process list is null, or when no process has
     * that name.
     */
    private static int getRunningClientPid(Context context, int id) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return 0;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return 0;
        }
        String expectedProcessName = context.getPackageName() + ":client" + id;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (expectedProcessName.equals(process.processName)) {
                return process.pid;
            }
        }
        return 0;
    }

    /**
     * Ids outside 1 to 4 have no keeper class and are ignored.
     */
    private static void stopKeeper(Context context, int id) {
        Class<?> keeperClass = getKeeperClass(id);
        if (keeperClass != null) {
            context.stopService(new Intent(context, keeperClass));
        }
    }

    private static Class<?> getKeeperClass(int id) {
        switch (id) {
            case 1:
                return ClientKeeper.class;
            case 2:
                return ClientKeeper2.class;
            case 3:
                return ClientKeeper3.class;
            case 4:
                return ClientKeeper4.class;
            default:
                return null;
        }
    }

    /**
     * Sets the active flag to false and deletes the pid and character entries, so getClientInfo
     * then reports an empty name for the slot.
     */
    private static void markStopped(Context context, int id) {
        prefs(context).edit()
                .putBoolean(String.format(KEY_ACTIVE, id), false)
                .remove(String.format(KEY_PID, id))
                .remove(String.format(KEY_CHARACTER, id))
                .commit();
    }

    /**
     * Every caller opens the same "client_state" file through the application context, with
     * MODE_MULTI_PROCESS because client processes and the chooser read and write it.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }
}
