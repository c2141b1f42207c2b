// Stand-in for the Meizu push SDK (not served): the notification look the receiver sets. The
// setm* names are the older SDK's names for the same three settings.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private int largeIcon;
    private int statusBarIcon;
    private String notificationSound;

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setStatusBarIcon(int statusBarIcon) {
        this.statusBarIcon = statusBarIcon;
    }

    public void setNotificationSound(String notificationSound) {
        this.notificationSound = notificationSound;
    }

    public void setmLargIcon(int largeIcon) {
        setLargeIcon(largeIcon);
    }

    public void setmStatusbarIcon(int statusBarIcon) {
        setStatusBarIcon(statusBarIcon);
    }

    public void setmNotificationsound(String notificationSound) {
        setNotificationSound(notificationSound);
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public int getStatusBarIcon() {
        return statusBarIcon;
    }

    public String getNotificationSound() {
        return notificationSound;
    }
}
