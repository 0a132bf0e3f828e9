/*
 * Builds the chat's notification channel and starts a keeper service in the foreground.
 * StartupActivity.warning calls startForegroundServiceClient1 with an intent that names the keeper
 * class. ClientSlotTest shows that slot 3 reaches ClientKeeper3 through this same call.
 */
package pl.calbevel.zivera;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * The chat's notification channel, and the start of each slot's keeper service in the
 * foreground.
 */
public final class NotificationHelper {
    /**
     * The channel id; notifications meant for this channel must use the same string.
     */
    private static final String CHAT_CHANNEL_ID = "chat_notifications";

    private NotificationHelper() {
    }

    /**
     * This only builds the channel object, at default importance. It takes effect once it is
     * passed to NotificationManager.createNotificationChannel.
     */
    public static NotificationChannel createChatNotificationChannel() {
        return new NotificationChannel(CHAT_CHANNEL_ID, "Czat", NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * All four methods make the same call, and the service comes from the intent.
     * startForegroundService exists only from API 26 (O) on.
     */
    public static void startForegroundServiceClient1(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static void startForegroundServiceClient2(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static void startForegroundServiceClient3(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static void startForegroundServiceClient4(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
