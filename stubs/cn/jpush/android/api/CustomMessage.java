package cn.jpush.android.api;

/** Stand-in for JPush's custom (in-app) message (see JPushInterface): its payload text. */
public class CustomMessage {
    /**
     * Only the payload is carried here; JPush's CustomMessage also has fields such as title and
     * extra.
     */
    public String message;
}
