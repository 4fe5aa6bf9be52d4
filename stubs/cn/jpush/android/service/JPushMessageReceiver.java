package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Stand-in for JPush's receiver base (see cn.jpush.android.api.JPushInterface): turns what
 * JPushInterface.deliver* broadcasts into the callbacks the app overrides, which do nothing by
 * default.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) return;
        String kind = String.valueOf(intent.getStringExtra("cn.jpush.kind"));
        if (kind.equals("message")) {
            CustomMessage message = new CustomMessage();
            message.message = intent.getStringExtra("message");
            onMessage(context, message);
        } else if (kind.equals("register")) {
            onRegister(context, intent.getStringExtra("registration_id"));
        } else if (kind.equals("connection")) {
            onConnected(context, intent.getBooleanExtra("connected", false));
        } else {
            NotificationMessage message = new NotificationMessage();
            message.notificationId = intent.getIntExtra("id", 0);
            message.notificationTitle = intent.getStringExtra("title");
            message.notificationContent = intent.getStringExtra("content");
            message.notificationExtras = intent.getStringExtra("extras");
            if (kind.equals("opened")) onNotifyMessageOpened(context, message); else onNotifyMessageArrived(context, message);
        }
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {}
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {}
    /**
     * Never called here, since nothing broadcasts a dismiss, whereas JPush calls it when a
     * notification is swiped away.
     */
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {}
    public void onRegister(Context context, String registrationId) {}
    public void onMessage(Context context, CustomMessage customMessage) {}
    public void onMultiActionClicked(Context context, Intent intent) {}
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {}
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {}
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {}
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {}
    public void onConnected(Context context, boolean connected) {}
    public void onCommandResult(Context context, CmdMessage cmdMessage) {}
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {}
}
