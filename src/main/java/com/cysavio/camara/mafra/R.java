package com.cysavio.camara.mafra;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 2131689502;
        public static int project_id = 2131689566; 
        public static int activity_name = 2131689500; 
        public static int gcm_defaultSenderId = 2131689558;
        public static int google_app_id = 2131689561;
        public static int google_api_key = 2131689560;
        public static int google_crash_reporting_api_key = 2131689562;
        public static int google_storage_bucket = 2131689563;
        public static int firebase_database_url = 2131689557;
        public static int default_web_client_id = 2131689546;
        public static int fb_app_id = 2131689547;
        public static int fb_app_name = 2131689548;
        public static int launcher_name = 2131689564;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_action_next_item = 2131230966;
        public static int ic_action_previous_item = 2131230967;
        public static int ic_action_remove = 2131230968;
        public static int ic_cdv_splashscreen = 2131230969;
        public static int notification_icon = 2131230987;

    }

    public static final class bool {
        private bool() {}
        public static int fb_advertiser_id_collection_enabled = 2131034114;
        public static int fb_auto_log_app_events_enabled = 2131034115;
        public static int fb_hybrid_app_events = 2131034116;
    }

    public static final class color {
        private color() {}
        public static int cdv_splashscreen_background = 2131099698;
    }

    public static final class layout {
        private layout() {}
        public static int biometric_activity = 2131492892;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
    }

    public static final class style {
        private style() {}
        public static int Theme_App_SplashScreen = 2131755283;
        public static int TransparentTheme = 2131755319;
    }

    public static final class xml {
        private xml() {}
        public static int camera_provider_paths = 2131886080;
        public static int cdv_core_file_provider_paths = 2131886081;
        public static int config = 2131886082;
    }
}
