/*
 * Activity for client slot 3; ClientState.getClientId maps its instances to id 3. The constructor
 * points the inherited chatActivityClass at ChatActivityClient3. warning() builds an intent for
 * ClientKeeper3 that carries the tira and message extras and the action "START_MY_SERVICE3". It
 * passes this intent to NotificationHelper only when the device SDK level is at least
 * minSdkVersion.
 */
package pl.calbevel.zivera;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import pl.calbevel.zivera.keepers.ClientKeeper3;

public class MultiClient3 extends StartupActivity
{
    /**
     * Static, so every MultiClient3 instance launches the same keeper service class.
     */
    protected static Class<?> clientKeeperClass = ClientKeeper3.class;

    public MultiClient3()
    {
        super();

        // Set in the constructor, so the field already names slot 3's chat activity when onCreate
        // runs.
        chatActivityClass = ChatActivityClient3.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MultiClient3", "Client 3 started. PID: " + android.os.Process.myPid());
    }

    @Override
    public void warning(String message, int tira, int minSdkVersion) {
        Intent ZivericaClientIntent = new Intent(this, clientKeeperClass);
        ZivericaClientIntent.putExtra("tira", tira);
        ZivericaClientIntent.putExtra("message", message);
        ZivericaClientIntent.setAction("START_MY_SERVICE3");

        //check whether the Android system is able to run our foreground service
        if (Build.VERSION.SDK_INT >= minSdkVersion)
        {
            NotificationHelper.startForegroundServiceClient3(this, ZivericaClientIntent);
        }
    }

}
