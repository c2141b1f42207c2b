package com.zyyoona7.extensions;

public final class R {
    private R() {

    }

    public static final class string {
        public static final int app_name = 0x7f110023;
        private string() {

        }
    }
}
