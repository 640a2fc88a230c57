package com.galreno.app;

/** Resource ids of the application. */
public final class R {

    private R() {}

    /** Drawable resource ids for app-specific artwork and icons. */
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher = 0x7f08007a, main_screen_bg = 0x7f08007b;
        public static int splash_transparent = 0x7f08008d;
        public static int test_pet_poster = 0x7f08008e;
        public static int action_chat = 0x7f080000;
        public static int action_travel = 0x7f080004;
        public static int action_events = 0x7f080001;
        public static int action_outfit = 0x7f080003;
        public static int action_feed = 0x7f080002;
        public static int conversation_send = 0x7f08001a;
        public static int travel_entry_bg = 0x7f080092;
        public static int creation_backdrop_wide = 0x7f08001b;
        public static int dashboard_backdrop_wide = 0x7f08001c;
        public static int event_media_placeholder = 0x7f08001d;
        public static int speech_bubble_new = 0x7f08008c;
        public static int thinking_frame_1 = 0x7f08008f;
        public static int thinking_frame_2 = 0x7f080090;
        public static int thinking_frame_3 = 0x7f080091;
        public static int pet = 0x7f08008b;
        public static int onboarding_bat_situation = 0x7f080089;
        public static int onboarding_bat_success = 0x7f08008a;
        public static int xp_coin = 0x7f080094;
        public static int feed_food_berry_bowl = 0x7f08006f;
        public static int feed_food_leaf_crunch = 0x7f080070;
        public static int video_filter_normal = 0x7f080093;
        public static int clouds_empty = 0x7f080005;
        public static int clouds_formed = 0x7f080006;
    }

    /** Font resource ids. */
    public static final class font {
        private font() {}

        public static int open_runde_regular = 0x7f090002;
        public static int open_runde_medium = 0x7f090001;
        public static int open_runde_bold = 0x7f090000;
        public static int open_runde_semibold = 0x7f090003;
        public static int sb_sans_display_bold = 0x7f090005;
    }

    /** Mipmap resource ids for app launcher assets. */
    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    /** Layout resource ids. */
    public static final class layout {
        private layout() {}

        public static int view_dashboard_player = 0x7f0c0014;
        public static int view_travel_player = 0x7f0c0015;
        public static int view_creation_player = 0x7f0c0013;
    }

    /** XML resource ids. */
    public static final class xml {
        private xml() {}

        public static int network_security_config = 0x7f130000;
        public static int share_paths = 0x7f130001;
    }

    /** String resource ids. */
    public static final class string {
        private string() {}

        public static int google_app_id = 0x7f100058;
        public static int gcm_defaultSenderId = 0x7f100056;
        public static int google_api_key = 0x7f100057;
        public static int google_crash_reporting_api_key = 0x7f100059;
        public static int project_id = 0x7f1000a1;
        public static int google_storage_bucket = 0x7f10005a;
    }

    /** Theme resource ids for application style declarations. */
    public static final class style {
        private style() {}

        public static int GalrenoBaseTheme = 0x7f110024;
        public static int Theme_Galreno = 0x7f11002a;
    }

    /** Raw resource ids. */
    public static final class raw {
        private raw() {}

        public static int pet_tap = 0x7f0f001c;
        public static int status_mood_new = 0x7f0f0024;
        public static int status_hunger_new = 0x7f0f0023;
        public static int status_energy_new = 0x7f0f0022;
        public static int speech_1 = 0x7f0f001d;
        public static int speech_2 = 0x7f0f001e;
        public static int speech_3 = 0x7f0f001f;
        public static int speech_4 = 0x7f0f0020;
        public static int action_chat_icon_new = 0x7f0f0000;
        public static int action_feed_icon_new = 0x7f0f0001;
        public static int action_travel_icon_new = 0x7f0f0003;
        public static int action_outfit_icon = 0x7f0f0002;
        public static int xp_coin = 0x7f0f002b;
        public static int feed_bite_1 = 0x7f0f0007, feed_bite_2 = 0x7f0f0008, feed_bite_3 = 0x7f0f0009;
        public static int feed_food_berry_bowl = 0x7f0f000a;
        public static int feed_food_leaf_crunch = 0x7f0f000b;
        public static int button_press = 0x7f0f0004;
        public static int conversation_send_icon = 0x7f0f0005;
        public static int thinking_frame_1 = 0x7f0f0025;
        public static int thinking_frame_2 = 0x7f0f0026;
        public static int thinking_frame_3 = 0x7f0f0027;
        public static int speech_bubble_new = 0x7f0f0021;
        public static int creation_button_plop = 0x7f0f0006;
    }
}
