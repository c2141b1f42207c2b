// Stand-in for Umeng U-Push (com.umeng.message, stand-in: the served push 6.0.1 AAR needs
// com.ut.device.UTDevice, which nothing serves, and the served common 9.8.9 wants push 6.2.0 or
// later): a message with the fields the app reads.
package com.umeng.message.entity;

public class UMessage {
    public String title;
    public String text;
    public String ticker;
    /**
     * The app's own payload (for a click: the custom action).
     */
    public String custom;
}
