package au.com.veldalix.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int actionbar_height=0x7f040003;
        public static final int button_icon_padding=0x7f040006;
        public static final int button_margin=0x7f040004;
        public static final int button_text_padding=0x7f040005;
        public static final int padding_large=0x7f040002;
        public static final int padding_medium=0x7f040001;
        public static final int padding_small=0x7f040000;
    }
    public static final class drawable {
        public static final int actionbar_background=0x7f020000;
        public static final int actionbar_button_background=0x7f020001;
        public static final int default_image=0x7f020002;
        public static final int ic_action_search=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int nav_back=0x7f020005;
        public static final int nav_back_2x=0x7f020006;
        public static final int nav_bg=0x7f020007;
        public static final int nav_bg_2x=0x7f020008;
        public static final int nav_home=0x7f020009;
        public static final int nav_home_2x=0x7f02000a;
        public static final int nav_logout=0x7f02000b;
        public static final int nav_logout_2x=0x7f02000c;
        public static final int nav_refresh=0x7f02000d;
        public static final int nav_refresh_2x=0x7f02000e;
        public static final int progress_drawable=0x7f02000f;
    }
    public static final class id {
        public static final int action_bar=0x7f070004;
        public static final int browser=0x7f070005;
        public static final int button_back=0x7f070001;
        public static final int button_home=0x7f070000;
        public static final int button_logout=0x7f070003;
        public static final int button_refresh=0x7f070002;
        public static final int progress=0x7f070006;
    }
    public static final class layout {
        public static final int action_bar=0x7f030000;
        public static final int activity_main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int button_back=0x7f050004;
        public static final int button_home=0x7f050003;
        public static final int button_logout=0x7f050006;
        public static final int button_refresh=0x7f050005;
        public static final int hello_world=0x7f050001;
        public static final int menu_settings=0x7f050002;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
}
