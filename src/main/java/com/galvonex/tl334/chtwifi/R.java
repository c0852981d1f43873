package com.galvonex.tl334.chtwifi;

public final class R {
    public static final class anim {
        public static final int cycle_7=0x7f040000;
        public static final int shake=0x7f040001;
        public static final int slide_in_right=0x7f040002;
        public static final int slide_out_left=0x7f040003;
        public static final int switching=0x7f040004;
    }
    public static final class array {
        public static final int entries_leftbar=0x7f090004;
        public static final int entries_quality_preference=0x7f090002;
        public static final int entries_usertype_preference=0x7f090000;
        public static final int entryvalues_leftbar=0x7f090005;
        public static final int entryvalues_quality_preference=0x7f090003;
        public static final int entryvalues_usertype_preference=0x7f090001;
    }
    public static final class attr {
        /** Default background color for the ShowcaseView
         */
        public static final int sv_backgroundColor=0x7f010000;
        /** Text color for the detail text
         */
        public static final int sv_detailTextColor=0x7f010001;
        /** Text color for the title
         */
        public static final int sv_titleTextColor=0x7f010002;
        /** Background color for the Button
         */
        public static final int sv_buttonBackgroundColor=0x7f010003;
        /** Foreground (text) color for the Button
         */
        public static final int sv_buttonForegroundColor=0x7f010004;
        /** Text for the Button
         */
        public static final int sv_buttonText=0x7f010005;
        /** Text appearance for the detail text
         */
        public static final int sv_detailTextAppearance=0x7f010006;
        /** Text appearance for the title
         */
        public static final int sv_titleTextAppearance=0x7f010007;
        /** Color of the showcase focus circle
         */
        public static final int sv_showcaseColor=0x7f010008;
        /**  CustomTheme Attributes 
         */
        public static final int showcaseViewStyle=0x7f010009;
    }
    public static final class color {
        public static final int black=0x7f0a0001;
        public static final int white=0x7f0a0000;
    }
    public static final class drawable {
        public static final int back_holo_dark=0x7f020000;
        public static final int btn_cling_normal=0x7f020001;
        public static final int btn_cling_pressed=0x7f020002;
        public static final int btn_default_holo_dark=0x7f020003;
        public static final int btn_focused_holo_dark=0x7f020004;
        public static final int btn_pressed_holo_dark=0x7f020005;
        public static final int cling=0x7f020006;
        public static final int cling_bleached=0x7f020007;
        public static final int cling_button_bg=0x7f020008;
        public static final int corners=0x7f020009;
        public static final int hand=0x7f02000a;
        public static final int hotspot_default=0x7f02000b;
        public static final int hotspot_multissid=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
        public static final int icon=0x7f02000e;
        public static final int jog_dial_arrow_short_left_and_right=0x7f02000f;
        public static final int mapmode=0x7f020010;
        public static final int menu_item_grey=0x7f020011;
        public static final int menu_item_white=0x7f020012;
        public static final int plus=0x7f020013;
        public static final int position=0x7f020014;
        public static final int prepaid=0x7f020015;
        public static final int refresh=0x7f020016;
        public static final int solid_dark_holo=0x7f020017;
        public static final int tab_hotspot_grey=0x7f020018;
        public static final int tab_hotspot_white=0x7f020019;
        public static final int tab_nearest_grey=0x7f02001a;
        public static final int tab_nearest_white=0x7f02001b;
        public static final int tab_search_grey=0x7f02001c;
        public static final int tab_search_white=0x7f02001d;
        public static final int tab_settings_grey=0x7f02001e;
        public static final int tab_settings_white=0x7f02001f;
        public static final int unlimit=0x7f020020;
        public static final int white_icon=0x7f020021;
        public static final int white_wispr=0x7f020022;
        public static final int white_wispr_error=0x7f020023;
        public static final int wispr=0x7f020024;
        public static final int wispr_error=0x7f020025;
        public static final int wispr_grey=0x7f020026;
    }
    public static final class id {
        public static final int account_edit=0x7f060048;
        public static final int account_type=0x7f060043;
        public static final int cht_member_type=0x7f060047;
        public static final int emome_type=0x7f060044;
        public static final int hn_type=0x7f060045;
        public static final int hotspot_dialog_address_textview=0x7f060009;
        public static final int hotspot_dialog_business_textview=0x7f060008;
        public static final int hotspot_dialog_distance_textview=0x7f06000a;
        public static final int hotspot_dialog_indicator=0x7f06000b;
        public static final int hotspot_dialog_layout=0x7f060007;
        public static final int hotspot_dialog_multissid=0x7f06000c;
        public static final int hotspot_item_address_textview=0x7f060010;
        public static final int hotspot_item_business_textview=0x7f06000d;
        public static final int hotspot_item_distance_textview=0x7f060011;
        public static final int hotspot_item_indicator=0x7f06000e;
        public static final int hotspot_item_multissid=0x7f06000f;
        public static final int info_all_view=0x7f060012;
        public static final int info_scroll_view=0x7f060013;
        public static final int infor_alert_textview=0x7f06001c;
        public static final int infor_all_webview=0x7f06001e;
        public static final int infor_auto_login=0x7f060018;
        public static final int infor_connect_system_message_textview=0x7f060019;
        public static final int infor_login_button=0x7f060017;
        public static final int infor_login_time_textview=0x7f060016;
        public static final int infor_prepaid_imageview=0x7f06001a;
        public static final int infor_ssid_textview=0x7f060014;
        public static final int infor_state_textview=0x7f060015;
        public static final int infor_unlimit_imageview=0x7f06001b;
        public static final int infor_webview=0x7f06001f;
        public static final int infor_webview_go=0x7f060021;
        public static final int infor_webview_home=0x7f060022;
        public static final int infor_webview_url=0x7f060020;
        public static final int inner_content=0x7f060023;
        public static final int list=0x7f060006;
        public static final int menu_item=0x7f060027;
        public static final int nearest_map_mapview=0x7f06002b;
        public static final int nearest_map_menu_refresh=0x7f06004c;
        public static final int nearest_menu_mapview=0x7f06004b;
        public static final int nearest_menu_refresh=0x7f06004a;
        public static final int nearest_result_listview=0x7f060026;
        public static final int no_hotspot_textview=0x7f06002c;
        public static final int password_edit=0x7f060049;
        public static final int prepaid_imageview=0x7f060041;
        public static final int prepaid_type=0x7f060046;
        public static final int radio_list=0x7f06002a;
        public static final int radio_map=0x7f060029;
        public static final int radiogroup_mode=0x7f060028;
        public static final int search_map_mapview=0x7f060034;
        public static final int search_map_menu_refresh=0x7f06004f;
        public static final int search_menu_mapview=0x7f06004e;
        public static final int search_menu_refresh=0x7f06004d;
        public static final int search_result_listview=0x7f060032;
        public static final int search_result_textview=0x7f060033;
        public static final int serach_action_button=0x7f060031;
        public static final int serach_county_spinner=0x7f06002e;
        public static final int serach_input_layout=0x7f06002d;
        public static final int serach_postcode_edittext=0x7f060030;
        public static final int serach_township_spinner=0x7f06002f;
        public static final int showcase_button=0x7f060000;
        public static final int showcase_sub_text=0x7f060002;
        public static final int showcase_title_text=0x7f060001;
        public static final int slide_msg_text=0x7f06001d;
        public static final int slidedout_cover=0x7f060004;
        public static final int slideout_placeholder=0x7f060003;
        public static final int tabhome=0x7f060024;
        public static final int tabtitle=0x7f060025;
        public static final int title_summary=0x7f060005;
        public static final int unlimit_imageview=0x7f060042;
        public static final int update_progress_bar=0x7f060036;
        public static final int update_progress_cancel_bt=0x7f060038;
        public static final int update_progress_message=0x7f060035;
        public static final int update_progress_range=0x7f060037;
        public static final int widget_divider_cover1=0x7f06003c;
        public static final int widget_divider_cover2=0x7f06003d;
        public static final int widget_divider_cover3=0x7f06003e;
        public static final int widget_divider_cover4=0x7f06003f;
        public static final int widget_divider_cover5=0x7f060040;
        public static final int widget_icon=0x7f06003a;
        public static final int widget_layout=0x7f060039;
        public static final int widget_title=0x7f06003b;
    }
    public static final class layout {
        public static final int fblike_slideout=0x7f030000;
        public static final int fblike_slideout_fragment=0x7f030001;
        public static final int handy=0x7f030002;
        public static final int hotspot_dialog=0x7f030003;
        public static final int hotspot_item=0x7f030004;
        public static final int infor_activity=0x7f030005;
        public static final int list_preference=0x7f030006;
        public static final int main_activity=0x7f030007;
        public static final int nearest_activity=0x7f030008;
        public static final int nearest_map_activity=0x7f030009;
        public static final int no_hotspot=0x7f03000a;
        public static final int search_activity=0x7f03000b;
        public static final int search_map_activity=0x7f03000c;
        public static final int showcase_button=0x7f03000d;
        public static final int update_progress_dialog=0x7f03000e;
        public static final int widget=0x7f03000f;
        public static final int wispr_account_dialog=0x7f030010;
        public static final int wispr_account_simple_dialog=0x7f030011;
    }
    public static final class menu {
        public static final int nearest_activity=0x7f0b0000;
        public static final int nearest_map_activity=0x7f0b0001;
        public static final int search_activity=0x7f0b0002;
        public static final int search_map_activity=0x7f0b0003;
    }
    public static final class string {
        public static final int about_alert_message_content=0x7f07003b;
        public static final int about_alert_message_title=0x7f07003a;
        public static final int app_name=0x7f070001;
        public static final int can_update=0x7f07000b;
        public static final int county=0x7f070013;
        public static final int debug_mode_off_toast_message=0x7f0700ad;
        public static final int debug_mode_on_toast_message=0x7f0700ac;
        public static final int do_not_update_menu=0x7f070011;
        public static final int hotspot_search_failed=0x7f070008;
        public static final int hotspot_searching=0x7f070006;
        public static final int infor_account_needed=0x7f07009d;
        public static final int infor_alert_slide_msg=0x7f0700ae;
        public static final int infor_alert_touser=0x7f0700ab;
        public static final int infor_alert_webview_go=0x7f0700b0;
        public static final int infor_alert_webview_home=0x7f0700af;
        public static final int infor_already_login=0x7f07009e;
        public static final int infor_buy_prepaid_network_alert=0x7f0700be;
        public static final int infor_buy_unlimit_network_alert=0x7f0700bf;
        public static final int infor_cancel_button=0x7f0700a5;
        public static final int infor_connect_default_login_time=0x7f070091;
        public static final int infor_connect_default_ssid=0x7f07008f;
        public static final int infor_connect_default_state=0x7f070090;
        public static final int infor_connect_login_time=0x7f07008e;
        public static final int infor_connect_no_login_time=0x7f070098;
        public static final int infor_connect_non_cht_hotspot=0x7f070097;
        public static final int infor_connect_ssid=0x7f07008c;
        public static final int infor_connect_state=0x7f07008d;
        public static final int infor_connect_state_cancel=0x7f070096;
        public static final int infor_connect_state_failure_lost_account=0x7f070095;
        public static final int infor_connect_state_finish=0x7f070093;
        public static final int infor_connect_state_finish_lost_account=0x7f070094;
        public static final int infor_connect_state_test=0x7f070092;
        public static final int infor_connect_system_message=0x7f070099;
        public static final int infor_dialog_prepare=0x7f07009c;
        public static final int infor_hospot=0x7f07008b;
        public static final int infor_login_button=0x7f07009a;
        public static final int infor_logoff_button=0x7f07009b;
        public static final int infor_need_network_title=0x7f0700bd;
        public static final int infor_ok_button=0x7f0700a4;
        public static final int infor_security_change_alert=0x7f0700bc;
        public static final int infor_wifi_disable=0x7f0700a1;
        public static final int infor_wifi_disable_remind=0x7f0700a0;
        public static final int infor_wifi_enable=0x7f0700a3;
        public static final int infor_wifi_enable_remind=0x7f07009f;
        public static final int infor_wifi_internal_error=0x7f0700a2;
        public static final int keyvalue_start=0x7f070004;
        public static final int last_location_unknown=0x7f070005;
        public static final int list_menu=0x7f070010;
        public static final int location_device_disabled=0x7f070002;
        public static final int logoff_confirm=0x7f07008a;
        public static final int map_kidding_infor=0x7f0700a6;
        public static final int map_menu=0x7f07000f;
        public static final int map_mode_only_display_100_element=0x7f07003c;
        public static final int meter=0x7f07001c;
        public static final int more_hotspot=0x7f07001e;
        public static final int more_hotspot_summary=0x7f07001f;
        public static final int more_than=0x7f07001d;
        public static final int nearest_hotspot=0x7f070018;
        public static final int new_location_found=0x7f07000a;
        public static final int no_hotspot_found=0x7f07000c;
        public static final int now_location=0x7f07000d;
        public static final int ok=0x7f070000;
        public static final int ok_button=0x7f070012;
        public static final int postcode_error=0x7f070003;
        public static final int postcode_input=0x7f070015;
        public static final int postcode_input_hint=0x7f070016;
        public static final int postcode_search_failed=0x7f070009;
        public static final int postcode_searching=0x7f070007;
        public static final int preference_missed_account_summary=0x7f0700a8;
        public static final int preference_missed_account_title=0x7f0700a7;
        public static final int search_button=0x7f070017;
        public static final int search_hotspot=0x7f070019;
        public static final int select_county=0x7f07001a;
        public static final int select_township=0x7f07001b;
        public static final int settings=0x7f070020;
        public static final int settings_auto_update=0x7f070023;
        public static final int settings_auto_update_summary=0x7f070024;
        public static final int settings_hotspot_update_info=0x7f070021;
        public static final int settings_software_version=0x7f070025;
        public static final int settings_software_version_default=0x7f070026;
        public static final int settings_update_hotspot=0x7f070022;
        public static final int settings_wipsr_quality_alert_message=0x7f070051;
        public static final int settings_wipsr_quality_alert_title=0x7f070050;
        public static final int settings_wispr_account_configuration=0x7f070042;
        public static final int settings_wispr_account_type_cht=0x7f07004a;
        public static final int settings_wispr_account_type_emome=0x7f070046;
        public static final int settings_wispr_account_type_emome_append=0x7f070047;
        public static final int settings_wispr_account_type_hinet=0x7f070048;
        public static final int settings_wispr_account_type_prepaid=0x7f070049;
        public static final int settings_wispr_active=0x7f07003e;
        public static final int settings_wispr_active_summary=0x7f07003f;
        public static final int settings_wispr_cht=0x7f070043;
        public static final int settings_wispr_itaiwan=0x7f070044;
        public static final int settings_wispr_login_configuration=0x7f07003d;
        public static final int settings_wispr_password=0x7f07004d;
        public static final int settings_wispr_quality=0x7f07004e;
        public static final int settings_wispr_quality_title=0x7f07004f;
        public static final int settings_wispr_saving_active=0x7f070040;
        public static final int settings_wispr_saving_active_summary=0x7f070041;
        public static final int settings_wispr_tpefree=0x7f070045;
        public static final int settings_wispr_user=0x7f07004c;
        public static final int settings_wispr_user_type=0x7f07004b;
        public static final int showcase_call_customer=0x7f0700ba;
        public static final int showcase_call_customer_summary=0x7f0700bb;
        public static final int showcase_go_map=0x7f0700b6;
        public static final int showcase_go_map_summary=0x7f0700b7;
        public static final int showcase_setup_account_password=0x7f0700b2;
        public static final int showcase_setup_account_password_summary=0x7f0700b3;
        public static final int showcase_setup_quality=0x7f0700b4;
        public static final int showcase_setup_quality_summary=0x7f0700b5;
        public static final int showcase_understand=0x7f0700b1;
        public static final int showcase_watch_infor=0x7f0700b8;
        public static final int showcase_watch_infor_summary=0x7f0700b9;
        public static final int township=0x7f070014;
        public static final int update_alert_message_background_running=0x7f07002b;
        public static final int update_alert_message_immediate_update=0x7f07002a;
        public static final int update_cancel_button=0x7f070028;
        public static final int update_close_button=0x7f070029;
        public static final int update_menu=0x7f07000e;
        public static final int update_ok_button=0x7f070027;
        public static final int updated_alert_turn_on_wifi=0x7f070038;
        public static final int updated_alert_wifi_remind=0x7f070036;
        public static final int updated_alert_wifi_requirement=0x7f070037;
        public static final int updated_hotspot_failure=0x7f07002f;
        public static final int updated_hotspot_failure_network_unavaible=0x7f07002e;
        public static final int updated_hotspot_failure_roaming=0x7f07002d;
        public static final int updated_hotspot_progress_cancel=0x7f070035;
        public static final int updated_hotspot_progress_message=0x7f070032;
        public static final int updated_hotspot_progress_range_1=0x7f070033;
        public static final int updated_hotspot_progress_range_2=0x7f070034;
        public static final int updated_hotspot_success=0x7f070030;
        public static final int updated_hotspot_success_no_change=0x7f070031;
        public static final int wait_for_discrete_update_hotspot=0x7f07002c;
        public static final int wait_for_prepare_about=0x7f070039;
        public static final int widget_login_running=0x7f0700a9;
        public static final int widget_logout_running=0x7f0700aa;
        public static final int wispr_notif_alert_login_title=0x7f070061;
        public static final int wispr_notif_default_ssid=0x7f070066;
        public static final int wispr_notif_error_100=0x7f070067;
        public static final int wispr_notif_error_102=0x7f070068;
        public static final int wispr_notif_error_105=0x7f070069;
        public static final int wispr_notif_error_151=0x7f07006a;
        public static final int wispr_notif_error_201=0x7f07006b;
        public static final int wispr_notif_error_255=0x7f07006c;
        public static final int wispr_notif_error_701_702=0x7f07006d;
        public static final int wispr_notif_error_751=0x7f07006e;
        public static final int wispr_notif_error_801_802_803_851=0x7f07006f;
        public static final int wispr_notif_error_804=0x7f070070;
        public static final int wispr_notif_error_901=0x7f070071;
        public static final int wispr_notif_error_other=0x7f070072;
        public static final int wispr_notif_reply_000=0x7f070089;
        public static final int wispr_notif_reply_101=0x7f070073;
        public static final int wispr_notif_reply_102=0x7f070074;
        public static final int wispr_notif_reply_103=0x7f070075;
        public static final int wispr_notif_reply_104=0x7f070076;
        public static final int wispr_notif_reply_105=0x7f070077;
        public static final int wispr_notif_reply_201=0x7f070078;
        public static final int wispr_notif_reply_202=0x7f070079;
        public static final int wispr_notif_reply_203=0x7f07007a;
        public static final int wispr_notif_reply_204=0x7f07007b;
        public static final int wispr_notif_reply_211=0x7f07007c;
        public static final int wispr_notif_reply_212=0x7f07007d;
        public static final int wispr_notif_reply_221=0x7f07007e;
        public static final int wispr_notif_reply_301=0x7f07007f;
        public static final int wispr_notif_reply_311=0x7f070080;
        public static final int wispr_notif_reply_401=0x7f070081;
        public static final int wispr_notif_reply_402=0x7f070082;
        public static final int wispr_notif_reply_403=0x7f070083;
        public static final int wispr_notif_reply_501=0x7f070084;
        public static final int wispr_notif_reply_502=0x7f070085;
        public static final int wispr_notif_reply_503=0x7f070086;
        public static final int wispr_notif_reply_504=0x7f070087;
        public static final int wispr_notif_reply_505=0x7f070088;
        public static final int wispr_notif_text_ko=0x7f070065;
        public static final int wispr_notif_text_ok=0x7f070063;
        public static final int wispr_notif_title_ko=0x7f070064;
        public static final int wispr_notif_title_ok=0x7f070062;
        public static final int wispr_pref_active=0x7f070052;
        public static final int wispr_pref_bssid=0x7f070058;
        public static final int wispr_pref_cht_password=0x7f070056;
        public static final int wispr_pref_cht_username=0x7f070055;
        public static final int wispr_pref_itaiwan_cht_password=0x7f07005d;
        public static final int wispr_pref_itaiwan_cht_username=0x7f07005c;
        public static final int wispr_pref_logOffUrl=0x7f070059;
        public static final int wispr_pref_login_mode=0x7f070060;
        public static final int wispr_pref_logintime=0x7f07005a;
        public static final int wispr_pref_reply_message=0x7f07005b;
        public static final int wispr_pref_saving_active=0x7f070053;
        public static final int wispr_pref_ssid=0x7f070057;
        public static final int wispr_pref_tpefree_cht_password=0x7f07005f;
        public static final int wispr_pref_tpefree_cht_username=0x7f07005e;
        public static final int wispr_pref_usertpye=0x7f070054;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080007;
        public static final int CustomDetailText=0x7f08000e;
        public static final int CustomDialog=0x7f08000b;
        public static final int CustomShowcaseTheme=0x7f08000c;
        public static final int CustomTitle=0x7f08000d;
        public static final int ShowcaseButton=0x7f080000;
        /**  ShowcaseView 
         */
        public static final int ShowcaseView=0x7f080002;
        /**  ShowcaseView Light 
         */
        public static final int ShowcaseView_Light=0x7f080001;
        public static final int TextAppearance_ShowcaseView_Detail=0x7f080004;
        public static final int TextAppearance_ShowcaseView_Detail_Light=0x7f080005;
        public static final int TextAppearance_ShowcaseView_Title=0x7f080003;
        public static final int TextAppearance_ShowcaseView_Title_Light=0x7f080006;
        public static final int Theme_Light_NoBackgroundAndTitleBar=0x7f08000a;
        public static final int Theme_NoBackground=0x7f080008;
        public static final int Theme_NoBackgroundAndTitleBar=0x7f080009;
        public static final int Widget_ActionBar=0x7f08000f;
    }
    public static final class styleable {
        public static final int[] CustomTheme={
            0x7f010009
        };
        public static final int CustomTheme_showcaseViewStyle=0;
        public static final int[] ShowcaseView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008
        };
        public static final int ShowcaseView_sv_backgroundColor=0;
        public static final int ShowcaseView_sv_buttonBackgroundColor=3;
        public static final int ShowcaseView_sv_buttonForegroundColor=4;
        public static final int ShowcaseView_sv_buttonText=5;
        public static final int ShowcaseView_sv_detailTextAppearance=6;
        public static final int ShowcaseView_sv_detailTextColor=1;
        public static final int ShowcaseView_sv_showcaseColor=8;
        public static final int ShowcaseView_sv_titleTextAppearance=7;
        public static final int ShowcaseView_sv_titleTextColor=2;
    }
    public static final class xml {
        public static final int btn_holo_dark=0x7f050000;
        public static final int menu_item=0x7f050001;
        public static final int preferences=0x7f050002;
        public static final int tab_hotspot=0x7f050003;
        public static final int tab_nearest=0x7f050004;
        public static final int tab_search=0x7f050005;
        public static final int tab_settings=0x7f050006;
        public static final int widget=0x7f050007;
    }
}
