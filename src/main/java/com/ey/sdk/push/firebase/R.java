package com.ey.sdk.push.firebase;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_notification = 2131165381;

        private drawable() {
        }
    }
}
