/*
 * A foreground service that keeps a slot's process alive. Each start command creates its
 * low-importance channel, builds an ongoing notification with the intent's message, and calls
 * startForeground with tira as the notification id. START_STICKY lets the system restart the
 * service, and binding is refused by returning null.
 */
package pl.calbevel.zivera.keepers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import pl.calbevel.zivera.R;

/**
 * Keeps slot 1's process alive in the foreground while its game runs; ClientKeeper2-4 do the
 * same for slots 2-4. Each start shows the extra "message" in an ongoing notification whose id is
 * the extra "tira".
 */
public class ClientKeeper extends Service {
    private static final String CHANNEL_ID = "client_keeper";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent. In that case message stays null and tira falls
        // back to 1.
        String message = intent != null ? intent.getStringExtra("message") : null;
        int tira = intent != null ? intent.getIntExtra("tira", 1) : 1;

        NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists does not add a second one, so repeating this
        // on every start is harmless.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Klient w tle", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setOngoing(true)
                .build();
        // startForeground needs a non-zero id. tira is passed through from the engine without a
        // check.
        startForeground(tira, notification);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
