package com.calneno.push;

/**
 * Options for MixPush.init.
 */
public class PushConfig {
    /**
     * When false, JPush is never chosen; a phone without a supported vendor channel uses Umeng.
     */
    private final boolean shouldInitJpush;

    /**
     * Copies the builder's value, so later builder changes do not affect a built config.
     */
    private PushConfig(Builder builder) {
        this.shouldInitJpush = builder.shouldInitJpush;
    }

    public boolean shouldInitJpush() {
        return shouldInitJpush;
    }

    public static class Builder {
        /**
         * JPush is allowed unless turned off.
         */
        private boolean shouldInitJpush = true;

        public Builder shouldInitJpush(boolean shouldInitJpush) {
            this.shouldInitJpush = shouldInitJpush;
            return this;
        }

        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
