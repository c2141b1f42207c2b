package com.calneno.push;

/**
 * How a vendor should draw the app's notifications (Meizu and Umeng ask for it).
 */
public class PushNotification {
    /**
     * Icon values as given to the builder; 0 if never set.
     */
    private final int largeIcon;
    private final int smallIcon;
    /**
     * Always null and -1 here: nothing sets them, so the vendors keep their own sound and
     * colour (Umeng applies the colour unless it is -1).
     */
    private final String notificationSound = null;
    private final int color = -1;

    private PushNotification(Builder builder) {
        this.largeIcon = builder.largeIcon;
        this.smallIcon = builder.smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public String getNotificationSound() {
        return notificationSound;
    }

    public int getColor() {
        return color;
    }

    /**
     * Only the icons can be set; sound and colour keep the fixed values above.
     */
    public static class Builder {
        private int largeIcon;
        private int smallIcon;

        public Builder setLargeIcon(int largeIcon) {
            this.largeIcon = largeIcon;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public PushNotification build() {
            return new PushNotification(this);
        }
    }
}
