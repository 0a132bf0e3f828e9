/*
 * Activity for client slot 2; ClientState.getClientId maps its instances to id 2. The constructor
 * points the inherited chatActivityClass at ChatActivityClient2. warning() builds an intent for
 * ClientKeeper2 that carries the tira and message extras and the action "START_MY_SERVICE2". It
 * passes this intent to NotificationHelper only when the device SDK level is at least
 * minSdkVersion.
 */
package pl.calbevel.zivera;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import pl.calbevel.zivera.keepers.ClientKeeper2;

public class MultiClient2 extends StartupActivity
{
    /**
     * Static, so every MultiClient2 instance launches the same keeper service class.
     */
    protected static Class<?> clientKeeperClass = ClientKeeper2.class;

    public MultiClient2()
    {
        super();

        // Set in the constructor, so the field already names slot 2's chat activity when onCreate
        // runs.
        chatActivityClass = ChatActivityClient2.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MultiClient2", "Client 2 started. PID: " + android.os.Process.myPid());
    }

    @Override
    public void warning(String message, int tira, int minSdkVersion) {
        Intent ZivericaClientIntent = new Intent(this, clientKeeperClass);
        ZivericaClientIntent.putExtra("tira", tira);
        ZivericaClientIntent.putExtra("message", message);
        ZivericaClientIntent.setAction("START_MY_SERVICE2");

        //check whether the Android system is able to run our foreground service
        if (Build.VERSION.SDK_INT >= minSdkVersion)
        {
            NotificationHelper.startForegroundServiceClient2(this, ZivericaClientIntent);
        }
    }

}
