/*
 * Activity for client slot 4; ClientState.getClientId maps its instances to id 4. The constructor
 * points the inherited chatActivityClass at ChatActivityClient4. warning() builds an intent for
 * ClientKeeper4 that carries the tira and message extras and the action "START_MY_SERVICE4". It
 * passes this intent to NotificationHelper only when the device SDK level is at least
 * minSdkVersion.
 */
package pl.calbevel.zivera;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import pl.calbevel.zivera.keepers.ClientKeeper4;

public class MultiClient4 extends StartupActivity
{
    /**
     * Static, so every MultiClient4 instance launches the same keeper service class.
     */
    protected static Class<?> clientKeeperClass = ClientKeeper4.class;

    public MultiClient4()
    {
        super();

        // Set in the constructor, so the field already names slot 4's chat activity when onCreate
        // runs.
        chatActivityClass = ChatActivityClient4.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MultiClient4", "Client 4 started. PID: " + android.os.Process.myPid());
    }

    @Override
    public void warning(String message, int tira, int minSdkVersion) {
        Intent ZivericaClientIntent = new Intent(this, clientKeeperClass);
        ZivericaClientIntent.putExtra("tira", tira);
        ZivericaClientIntent.putExtra("message", message);
        ZivericaClientIntent.setAction("START_MY_SERVICE4");

        if (Build.VERSION.SDK_INT >= minSdkVersion)
        {
            NotificationHelper.startForegroundServiceClient4(this, ZivericaClientIntent);
        }
    }
}
