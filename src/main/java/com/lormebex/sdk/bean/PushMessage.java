/*
 * Holds one push message: its id, type, title, text and the delay before the next poll.
 */
package com.lormebex.sdk.bean;

public class PushMessage {
    public int id;
    public int type;
    public String title;
    public String message;
    /** ms until the next poll */
    public long interval;
}
