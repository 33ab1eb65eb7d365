package com.welvidor.prepaid;

public final class R {
    public static final class attr {
        public static final int circleCrop=0x7f010002;
        public static final int imageAspectRatio=0x7f010001;
        public static final int imageAspectRatioAdjust=0x7f010000;
    }
    public static final class drawable {
        public static final int h_back=0x7f020000;
        public static final int h_back_c=0x7f020001;
        public static final int ic_action_next_item=0x7f020002;
        public static final int ic_action_previous_item=0x7f020003;
        public static final int ic_action_remove=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int screen=0x7f020006;
    }
    public static final class id {
        public static final int adjust_height=0x7f080000;
        public static final int adjust_width=0x7f080001;
        public static final int back_btn=0x7f080004;
        public static final int footer=0x7f080008;
        public static final int none=0x7f080002;
        public static final int open_browser_btn=0x7f080009;
        public static final int toolbar=0x7f080003;
        public static final int toolbar_sub_title=0x7f080006;
        public static final int toolbar_title=0x7f080005;
        public static final int webview=0x7f080007;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f070000;
    }
    public static final class layout {
        public static final int reload_balance_fusion=0x7f030000;
    }
    public static final class raw {
        public static final int gtm_analytics=0x7f050000;
    }
    public static final class string {
        public static final int activity_name=0x7f060001;
        public static final int app_name=0x7f060002;
        public static final int auth_google_play_services_client_facebook_display_name=0x7f060003;
        public static final int auth_google_play_services_client_google_display_name=0x7f060004;
        public static final int common_google_play_services_unknown_issue=0x7f060000;
        public static final int launcher_name=0x7f060005;
    }
    public static final class styleable {
        public static final int[] LoadingImageView={
        0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int LoadingImageView_circleCrop=2;
        public static final int LoadingImageView_imageAspectRatio=1;
        public static final int LoadingImageView_imageAspectRatioAdjust=0;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
}
