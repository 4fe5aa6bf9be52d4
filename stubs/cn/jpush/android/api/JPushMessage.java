package cn.jpush.android.api;

/** Stand-in for JPush's alias/tag operation result (see JPushInterface); the app only passes it on. */
public class JPushMessage {
}
