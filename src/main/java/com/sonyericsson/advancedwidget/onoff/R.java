package com.sonyericsson.advancedwidget.onoff;

public final class R {

    public static final class attr {
    }

    public static final class bool {
        public static final int show_nfc = 2131099648;
        public static final int show_tethering = 2131099649;
    }

    public static final class dimen {
        public static final int text_size = 2131034112;
    }

    public static final class drawable {
        public static final int bluetooth_off = 2130837504;
        public static final int bluetooth_on = 2130837505;
        public static final int bluetooth_stage01 = 2130837506;
        public static final int bluetooth_stage02 = 2130837507;
        public static final int brightness_auto = 2130837508;
        public static final int brightness_off = 2130837509;
        public static final int brightness_on = 2130837510;
        public static final int data_off = 2130837511;
        public static final int data_on = 2130837512;
        public static final int expanded_plate = 2130837513;
        public static final int flight_loading = 2130837514;
        public static final int flight_off = 2130837515;
        public static final int flight_on = 2130837516;
        public static final int focus_highlight = 2130837517;
        public static final int gps_off = 2130837518;
        public static final int gps_on = 2130837519;
        public static final int hotspot_off = 2130837520;
        public static final int hotspot_on = 2130837521;
        public static final int hotspot_stage01 = 2130837522;
        public static final int hotspot_stage02 = 2130837523;
        public static final int hotspot_stage03 = 2130837524;
        public static final int hotspot_stage04 = 2130837525;
        public static final int label_inset = 2130837526;
        public static final int launcher_icon = 2130837527;
        public static final int minimised_bluetooth_off = 2130837528;
        public static final int minimised_bluetooth_on = 2130837529;
        public static final int minimised_brightness_auto = 2130837530;
        public static final int minimised_brightness_off = 2130837531;
        public static final int minimised_brightness_on = 2130837532;
        public static final int minimised_data_off = 2130837533;
        public static final int minimised_data_on = 2130837534;
        public static final int minimised_flight_off = 2130837535;
        public static final int minimised_flight_on = 2130837536;
        public static final int minimised_gps_off = 2130837537;
        public static final int minimised_gps_on = 2130837538;
        public static final int minimised_plate = 2130837539;
        public static final int minimised_roaming_off = 2130837540;
        public static final int minimised_roaming_on = 2130837541;
        public static final int minimised_sound_off = 2130837542;
        public static final int minimised_sound_on = 2130837543;
        public static final int minimised_sound_vibrate = 2130837544;
        public static final int minimised_wifi_off = 2130837545;
        public static final int minimised_wifi_on = 2130837546;
        public static final int nfc_off = 2130837547;
        public static final int nfc_on = 2130837548;
        public static final int plate = 2130837549;
        public static final int plate_pressed = 2130837550;
        public static final int preview_airplanemode = 2130837551;
        public static final int preview_bluetooth = 2130837552;
        public static final int preview_brightness = 2130837553;
        public static final int preview_category = 2130837554;
        public static final int preview_datatraffic = 2130837555;
        public static final int preview_gps = 2130837556;
        public static final int preview_nfc = 2130837557;
        public static final int preview_powertools = 2130837558;
        public static final int preview_roaming = 2130837559;
        public static final int preview_sound = 2130837560;
        public static final int preview_wifi = 2130837561;
        public static final int preview_wifihotspot = 2130837562;
        public static final int roaming_off = 2130837563;
        public static final int roaming_on = 2130837564;
        public static final int sound_off = 2130837565;
        public static final int sound_on = 2130837566;
        public static final int vibrate = 2130837567;
        public static final int wifi_off = 2130837568;
        public static final int wifi_on = 2130837569;
        public static final int wifi_stage01 = 2130837570;
        public static final int wifi_stage02 = 2130837571;
        public static final int wifi_stage03 = 2130837572;
    }

    public static final class string {
        public static final int app_name = 2130903040;
        public static final int picker_title = 2130903041;
        public static final int subtitle_airplane_mode = 2130903050;
        public static final int subtitle_auto_sync = 2130903049;
        public static final int subtitle_bluetooth = 2130903044;
        public static final int subtitle_brightness = 2130903045;
        public static final int subtitle_data_traffic = 2130903046;
        public static final int subtitle_expanded_airplane = 2130903061;
        public static final int subtitle_expanded_auto_sync = 2130903060;
        public static final int subtitle_expanded_bluetooth = 2130903055;
        public static final int subtitle_expanded_brightness = 2130903056;
        public static final int subtitle_expanded_data = 2130903057;
        public static final int subtitle_expanded_gps = 2130903059;
        public static final int subtitle_expanded_hotspot = 2130903062;
        public static final int subtitle_expanded_nfc = 2130903064;
        public static final int subtitle_expanded_roaming = 2130903063;
        public static final int subtitle_expanded_sound = 2130903058;
        public static final int subtitle_expanded_wifi = 2130903054;
        public static final int subtitle_gps = 2130903048;
        public static final int subtitle_nfc = 2130903053;
        public static final int subtitle_power_tools = 2130903042;
        public static final int subtitle_roaming = 2130903052;
        public static final int subtitle_sound = 2130903047;
        public static final int subtitle_wifi = 2130903043;
        public static final int subtitle_wifi_hotspot = 2130903051;
        public static final int toast_message_error_disable_nfc = 2130903068;
        public static final int toast_message_error_enable_nfc = 2130903067;
        public static final int toast_message_not_allow_turn_on_hotspot = 2130903066;
        public static final int toast_message_turn_on_background_data = 2130903065;
    }

    public static final class style {
        public static final int WidgetTheme = 2130968576;
    }
}
