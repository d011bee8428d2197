package com.google.android.gms.ads;

public final class R {
    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int circleCrop = 2130771973;
        public static final int imageAspectRatio = 2130771972;
        public static final int imageAspectRatioAdjust = 2130771971;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131296259;
        public static final int common_signin_btn_dark_text_default = 2131296260;
        public static final int common_signin_btn_dark_text_disabled = 2131296261;
        public static final int common_signin_btn_dark_text_focused = 2131296262;
        public static final int common_signin_btn_dark_text_pressed = 2131296263;
        public static final int common_signin_btn_default_background = 2131296264;
        public static final int common_signin_btn_light_text_default = 2131296265;
        public static final int common_signin_btn_light_text_disabled = 2131296266;
        public static final int common_signin_btn_light_text_focused = 2131296267;
        public static final int common_signin_btn_light_text_pressed = 2131296268;
        public static final int common_signin_btn_text_dark = 2131296302;
        public static final int common_signin_btn_text_light = 2131296303;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837528;
        public static final int common_ic_googleplayservices = 2130837529;
        public static final int common_signin_btn_icon_dark = 2130837530;
        public static final int common_signin_btn_icon_disabled_dark = 2130837531;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837532;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837533;
        public static final int common_signin_btn_icon_disabled_light = 2130837534;
        public static final int common_signin_btn_icon_focus_dark = 2130837535;
        public static final int common_signin_btn_icon_focus_light = 2130837536;
        public static final int common_signin_btn_icon_light = 2130837537;
        public static final int common_signin_btn_icon_normal_dark = 2130837538;
        public static final int common_signin_btn_icon_normal_light = 2130837539;
        public static final int common_signin_btn_icon_pressed_dark = 2130837540;
        public static final int common_signin_btn_icon_pressed_light = 2130837541;
        public static final int common_signin_btn_text_dark = 2130837542;
        public static final int common_signin_btn_text_disabled_dark = 2130837543;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837544;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837545;
        public static final int common_signin_btn_text_disabled_light = 2130837546;
        public static final int common_signin_btn_text_focus_dark = 2130837547;
        public static final int common_signin_btn_text_focus_light = 2130837548;
        public static final int common_signin_btn_text_light = 2130837549;
        public static final int common_signin_btn_text_normal_dark = 2130837550;
        public static final int common_signin_btn_text_normal_light = 2130837551;
        public static final int common_signin_btn_text_pressed_dark = 2130837552;
        public static final int common_signin_btn_text_pressed_light = 2130837553;
        public static final int ic_plusone_medium_off_client = 2130837564;
        public static final int ic_plusone_small_off_client = 2130837565;
        public static final int ic_plusone_standard_off_client = 2130837566;
        public static final int ic_plusone_tall_off_client = 2130837567;
    }

    public static final class id {
        public static final int adjust_height = 2131689472;
        public static final int adjust_width = 2131689473;
        public static final int none = 2131689474;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427328;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131099656;
    }

    public static final class string {
        public static final int accept = 2131492973;
        public static final int auth_google_play_services_client_facebook_display_name = 2131492978;
        public static final int auth_google_play_services_client_google_display_name = 2131492979;
        public static final int common_android_wear_notification_needs_update_text = 2131493014;
        public static final int common_android_wear_update_text = 2131493015;
        public static final int common_android_wear_update_title = 2131493016;
        public static final int common_google_play_services_api_unavailable_text = 2131493017;
        public static final int common_google_play_services_enable_button = 2131493018;
        public static final int common_google_play_services_enable_text = 2131493019;
        public static final int common_google_play_services_enable_title = 2131493020;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131493021;
        public static final int common_google_play_services_install_button = 2131493022;
        public static final int common_google_play_services_install_text_phone = 2131493023;
        public static final int common_google_play_services_install_text_tablet = 2131493024;
        public static final int common_google_play_services_install_title = 2131493025;
        public static final int common_google_play_services_invalid_account_text = 2131493026;
        public static final int common_google_play_services_invalid_account_title = 2131493027;
        public static final int common_google_play_services_needs_enabling_title = 2131493028;
        public static final int common_google_play_services_network_error_text = 2131493029;
        public static final int common_google_play_services_network_error_title = 2131493030;
        public static final int common_google_play_services_notification_needs_update_title = 2131493031;
        public static final int common_google_play_services_notification_ticker = 2131493032;
        public static final int common_google_play_services_sign_in_failed_text = 2131493033;
        public static final int common_google_play_services_sign_in_failed_title = 2131493034;
        public static final int common_google_play_services_unknown_issue = 2131493035;
        public static final int common_google_play_services_unsupported_text = 2131493036;
        public static final int common_google_play_services_unsupported_title = 2131493037;
        public static final int common_google_play_services_update_button = 2131493038;
        public static final int common_google_play_services_update_text = 2131493039;
        public static final int common_google_play_services_update_title = 2131493040;
        public static final int common_google_play_services_updating_text = 2131493041;
        public static final int common_google_play_services_updating_title = 2131493042;
        public static final int common_open_on_phone = 2131493043;
        public static final int common_signin_button_text = 2131493044;
        public static final int common_signin_button_text_long = 2131493045;
        public static final int create_calendar_message = 2131493049;
        public static final int create_calendar_title = 2131493050;
        public static final int decline = 2131493052;
        public static final int store_picture_message = 2131493209;
        public static final int store_picture_title = 2131493210;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131558415;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {attr.adSize, attr.adSizes, attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {attr.imageAspectRatioAdjust, attr.imageAspectRatio, attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
