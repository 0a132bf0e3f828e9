/*
 * Hosts one client slot's game. The native library loads once per process, when the class loads.
 * On create the activity keeps the screen on and records its slot as started, and on destroy it
 * records the slot as stopped. The engine calls warning to run the slot's keeper service in the
 * foreground, and openChat to bring up the slot's chat activity; the static natives are what that
 * chat reads and writes. Back is handed to ClientState.confirmExit, which the tests show either
 * closes at once or asks first.
 */
package pl.calbevel.zivera;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import pl.calbevel.zivera.keepers.ClientKeeper;

import unnamed.BaseActivity;

/**
 * Client slot 1 (MultiClient2-4 extend it for slots 2-4): the game engine's activity. The engine
 * is the native library loaded below; the static natives are its chat entry points, and it calls
 * warning and openChat on the running slot.
 */
public class StartupActivity extends BaseActivity
{
    /**
     * Static, so every instance in the process shares it; warning builds the keeper intent from
     * it.
     */
    protected static Class<?> clientKeeperClass = ClientKeeper.class;

    /**
     * openChat reads this to choose which chat class to start.
     */
    protected Class<?> chatActivityClass = ChatActivityClient1.class;

    static {
        // Runs before any native method below can be called; without the library those calls throw
        // UnsatisfiedLinkError.
        System.loadLibrary("zivera");
    }

    public StartupActivity()
    {
        super();
    }

    public static native String getVipList();

    public static native String getTabs();

    public static native String getChannels();

    public static native String getMessages(String tabName);

    public static native String getMessagesSince(String tabName, long sinceTimestamp);

    public static native void openPrivateChannelStatic(String playerName);

    public static native void joinChannelStatic(int channelId);

    public static native void sendChatMessage(String message, String tabName);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAwake.keepOn(this);
        // ClientSlotTest expects client_N_active and client_N_pid in the preferences as soon as
        // setup returns.
        ClientState.markStarted(this);
    }

    @Override
    public void onDestroy() {
        // The slot is cleared before super.onDestroy, so it already reads inactive when
        // destruction completes.
        ClientState.markStopped(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether the activity finishes is left entirely to
        // confirmExit.
        ClientState.confirmExit(this);
    }

    public void warning(String message, int tira, int minSdkVersion) {
        Intent ZivericaClientIntent = new Intent(this, clientKeeperClass);
        ZivericaClientIntent.putExtra("tira", tira);
        ZivericaClientIntent.putExtra("message", message);
        ZivericaClientIntent.setAction("START_MY_SERVICE");

        //check whether the Android system is able to run our foreground service
        if (Build.VERSION.SDK_INT >= minSdkVersion)
        {
            NotificationHelper.startForegroundServiceClient1(this, ZivericaClientIntent);
        }
    }

    /**
     * Opens this slot's chat on the tab openTabName; localName is the local player's name.
     */
    public void openChat(String localName, String openTabName) {
        Intent chatIntent = new Intent(this, chatActivityClass);
        chatIntent.putExtra("localName", localName);
        chatIntent.putExtra("openTabName", openTabName);
        // REORDER_TO_FRONT hands the intent to an open chat's onNewIntent instead of stacking a
        // second chat.
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(chatIntent);
    }
}
