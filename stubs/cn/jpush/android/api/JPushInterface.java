package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.security.SecureRandom;

/**
 * Stand-in for JPush's JPushInterface (Jiguang push SDK). The SDK is not served and its core is
 * native; there is no push server here. This plain stand-in takes the app's calls: init gives the
 * installation a registration id of its own (kept across starts), hands it to the receiver's
 * onRegister and reports the connection up. What a push server would send is handed to deliver*:
 * it reaches the app's JPushMessageReceiver as the SDK delivers it, a RECEIVE_MESSAGE broadcast to
 * the app's package, and a delivered connection state is what getConnectionState then answers.
 */
public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    static final String EXTRA_KIND = "cn.jpush.kind";
    private static final String PREFS = "jpush_stand_in";
    private static boolean connected;

    /** A custom (in-app) message with its payload text. */
    public static void deliverCustomMessage(Context context, String message) {
        send(context, "message", new Intent().putExtra("message", message));
    }

    /** A notification shown (opened = false) or tapped (opened = true). */
    public static void deliverNotification(Context context, NotificationMessage message, boolean opened) {
        send(context, opened ? "opened" : "arrived", new Intent()
                .putExtra("id", message.notificationId).putExtra("title", message.notificationTitle)
                .putExtra("content", message.notificationContent).putExtra("extras", message.notificationExtras));
    }

    public static void deliverConnection(Context context, boolean isConnected) {
        connected = isConnected;
        send(context, "connection", new Intent().putExtra("connected", isConnected));
    }

    private static void send(Context context, String kind, Intent intent) {
        context.sendBroadcast(intent.setAction(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .addCategory(context.getPackageName()).putExtra(EXTRA_KIND, kind));
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        String id = getRegistrationID(context);
        // The id is kept in preferences, so only the first init draws one; JPush instead obtains
        // the registration id from its server.
        if (id.isEmpty()) {
            id = Long.toHexString(new SecureRandom().nextLong());
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("registration_id", id).apply();
        }
        send(context, "register", new Intent().putExtra("registration_id", id));
        deliverConnection(context, true);
    }

    public static void setSmartPushEnable(Context context, boolean enable) {
    }

    public static void setGeofenceEnable(Context context, boolean enable) {
    }

    /** Empty until init has registered this installation. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("registration_id", "");
    }

    public static boolean getConnectionState(Context context) {
        return connected;
    }

    /**
     * No alias result is ever delivered here, whereas JPush answers getAlias and deleteAlias
     * through the receiver's onAliasOperatorResult.
     */
    public static void getAlias(Context context, int sequence) {
    }

    public static void deleteAlias(Context context, int sequence) {
    }

    /**
     * Shown notifications stay up here; JPush removes them.
     */
    public static void clearAllNotifications(Context context) {
    }

    public static void clearNotificationById(Context context, int notificationId) {
    }
}
