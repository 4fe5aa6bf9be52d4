package cn.jpush.android.api;

/** Stand-in for JPush's notification message (see JPushInterface): the fields the app reads. */
public class NotificationMessage {
    /**
     * Only these four of JPush's NotificationMessage fields exist here; it has more, such as
     * msgId.
     */
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
}
