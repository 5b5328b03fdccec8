package com.lanmera.VehicleDriving3D;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ug_app_icon = 0x7f0701d9;
    }

    public static final class string {
        private string() {}
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0f0035;
        public static int gcm_defaultSenderId = 0x7f0f0060;
        public static int google_api_key = 0x7f0f0062;
        public static int google_app_id = 0x7f0f0063;
        public static int google_crash_reporting_api_key = 0x7f0f0064;
        public static int google_storage_bucket = 0x7f0f0065;
        public static int project_id = 0x7f0f00a6;
        public static int ug_channel_app_name = 0x7f0f012e;
    }
}
