/*
 * Names 130 int constants for dimension entries, each a fixed identifier referenced by name. The
 * values are distinct and fill every integer from 2131296256 to 2131296385 exactly once. The first
 * 22 values, up to 2131296277, go to fields spread through the list out of name order. The
 * remaining 108 fields take 2131296278 onward in name order. These values sit well apart from the
 * colour constants, which start at 2131623936, and from the integer constants.
 */
package com.lenovo.ledriver;

/**
 * The class is final and holds only static final int fields, so it is only a namespace. Each value
 * is a compile-time constant copied into any class that uses it, and any code that switches over
 * these names relies on their being distinct.
 */
public final class R$dimen {
    /**
     * First by name but not the lowest value: it holds 2131296273, in the early block. The
     * name-ordered run starts with abc_action_bar_icon_vertical_padding_material at 2131296278.
     */
    public static final int abc_action_bar_content_inset_material = 2131296273;
    /**
     * 2131296262 to 2131296264 go to these three action bar entries in name order within the early
     * block, right after abc_alert_dialog_button_bar_height at 2131296261.
     */
    public static final int abc_action_bar_default_height_material = 2131296262;
    public static final int abc_action_bar_default_padding_material = 2131296263;
    /**
     * First field of the name-ordered run, 2131296278. Each later name that is not in the early
     * block takes the next integer, so abc_action_bar_overflow_padding_start_material follows at
     * 2131296279.
     */
    public static final int abc_action_bar_icon_vertical_padding_material = 2131296278;
    public static final int abc_action_bar_navigation_padding_start_material = 2131296274;
    public static final int abc_action_bar_overflow_padding_end_material = 2131296275;
    public static final int abc_action_bar_overflow_padding_start_material = 2131296279;
    public static final int abc_action_bar_progress_bar_size = 2131296264;
    public static final int abc_action_bar_stacked_max_height = 2131296280;
    public static final int abc_action_bar_stacked_tab_max_width = 2131296281;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131296282;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131296283;
    public static final int abc_action_button_min_height_material = 2131296284;
    public static final int abc_action_button_min_width_material = 2131296285;
    public static final int abc_action_button_min_width_overflow_material = 2131296286;
    /**
     * Early-block value 2131296261, directly after the five com_lenovo_lsf_dialog_ fields, even
     * though this name sorts near the top.
     */
    public static final int abc_alert_dialog_button_bar_height = 2131296261;
    public static final int abc_button_inset_horizontal_material = 2131296287;
    public static final int abc_button_inset_vertical_material = 2131296288;
    public static final int abc_button_padding_horizontal_material = 2131296289;
    public static final int abc_button_padding_vertical_material = 2131296290;
    /**
     * Early-block value 2131296267. The run skips it, so abc_control_corner_material gets
     * 2131296291 right after abc_button_padding_vertical_material at 2131296290.
     */
    public static final int abc_config_prefDialogWidth = 2131296267;
    public static final int abc_control_corner_material = 2131296291;
    public static final int abc_control_inset_material = 2131296292;
    public static final int abc_control_padding_material = 2131296293;
    public static final int abc_dialog_list_padding_vertical_material = 2131296294;
    public static final int abc_dialog_min_width_major = 2131296295;
    public static final int abc_dialog_min_width_minor = 2131296296;
    public static final int abc_dialog_padding_material = 2131296297;
    public static final int abc_dialog_padding_top_material = 2131296298;
    /**
     * The int is only an identifier, 2131296299, whatever the name describes;
     * abc_disabled_alpha_material_light follows at 2131296300.
     */
    public static final int abc_disabled_alpha_material_dark = 2131296299;
    public static final int abc_disabled_alpha_material_light = 2131296300;
    public static final int abc_dropdownitem_icon_width = 2131296301;
    public static final int abc_dropdownitem_text_padding_left = 2131296302;
    public static final int abc_dropdownitem_text_padding_right = 2131296303;
    public static final int abc_edit_text_inset_bottom_material = 2131296304;
    public static final int abc_edit_text_inset_horizontal_material = 2131296305;
    public static final int abc_edit_text_inset_top_material = 2131296306;
    public static final int abc_floating_window_z = 2131296307;
    public static final int abc_list_item_padding_horizontal_material = 2131296308;
    public static final int abc_panel_menu_list_width = 2131296309;
    public static final int abc_search_view_preferred_width = 2131296310;
    public static final int abc_search_view_text_min_width = 2131296268;
    /**
     * Early-block value 2131296276. Together with abc_search_view_text_min_width at 2131296268,
     * this lets the run go from abc_search_view_preferred_width at 2131296310 straight to
     * abc_text_size_body_1_material at 2131296311.
     */
    public static final int abc_switch_padding = 2131296276;
    public static final int abc_text_size_body_1_material = 2131296311;
    public static final int abc_text_size_body_2_material = 2131296312;
    public static final int abc_text_size_button_material = 2131296313;
    public static final int abc_text_size_caption_material = 2131296314;
    public static final int abc_text_size_display_1_material = 2131296315;
    public static final int abc_text_size_display_2_material = 2131296316;
    public static final int abc_text_size_display_3_material = 2131296317;
    public static final int abc_text_size_display_4_material = 2131296318;
    public static final int abc_text_size_headline_material = 2131296319;
    public static final int abc_text_size_large_material = 2131296320;
    public static final int abc_text_size_medium_material = 2131296321;
    public static final int abc_text_size_menu_material = 2131296322;
    public static final int abc_text_size_small_material = 2131296323;
    public static final int abc_text_size_subhead_material = 2131296324;
    /**
     * abc_text_size_subtitle_material_toolbar and abc_text_size_title_material_toolbar hold
     * early-block values 2131296265 and 2131296266. So abc_text_size_title_material, at
     * 2131296325, directly follows abc_text_size_subhead_material at 2131296324.
     */
    public static final int abc_text_size_subtitle_material_toolbar = 2131296265;
    public static final int abc_text_size_title_material = 2131296325;
    public static final int abc_text_size_title_material_toolbar = 2131296266;
    /**
     * Last value of the early block, 2131296277, while activity_vertical_margin sits in the run at
     * 2131296326.
     */
    public static final int activity_horizontal_margin = 2131296277;
    public static final int activity_vertical_margin = 2131296326;
    public static final int address_title_margin_bottom = 2131296327;
    public static final int address_title_margin_start = 2131296328;
    public static final int com_lenovo_lsf_account_change_last_step_content_margin_top = 2131296329;
    public static final int com_lenovo_lsf_account_change_last_step_font_size = 2131296330;
    public static final int com_lenovo_lsf_account_change_margin_top_reget_captcha = 2131296331;
    public static final int com_lenovo_lsf_account_setting_content_padding_left_right = 2131296332;
    public static final int com_lenovo_lsf_account_setting_item_font_size = 2131296333;
    public static final int com_lenovo_lsf_account_setting_item_font_size_left = 2131296334;
    public static final int com_lenovo_lsf_account_setting_setting_item_margin_left = 2131296335;
    public static final int com_lenovo_lsf_account_setting_subtitle_font_size = 2131296336;
    public static final int com_lenovo_lsf_account_setting_subtitle_margin_top = 2131296337;
    public static final int com_lenovo_lsf_button_height = 2131296338;
    public static final int com_lenovo_lsf_change_account_content_margin_top = 2131296339;
    public static final int com_lenovo_lsf_change_account_margin_top_between_function_description_and_current_account = 2131296340;
    public static final int com_lenovo_lsf_change_account_margin_top_to_button = 2131296341;
    public static final int com_lenovo_lsf_content_edittext_height = 2131296342;
    public static final int com_lenovo_lsf_content_edittext_width = 2131296343;
    public static final int com_lenovo_lsf_content_margin_between_edittext_and_button = 2131296344;
    public static final int com_lenovo_lsf_content_margin_between_text_and_edittext = 2131296345;
    public static final int com_lenovo_lsf_content_margin_top = 2131296346;
    public static final int com_lenovo_lsf_content_padding_left_right = 2131296347;
    public static final int com_lenovo_lsf_content_password_icon_width_or_height = 2131296348;
    public static final int com_lenovo_lsf_content_text_font_size = 2131296349;
    /**
     * The lowest five values, 2131296256 to 2131296260, belong to these com_lenovo_lsf_dialog_
     * fields. The com_lenovo_lsf_ names around them are in the run, such as
     * com_lenovo_lsf_content_text_font_size at 2131296349 and com_lenovo_lsf_divider_height at
     * 2131296350.
     */
    public static final int com_lenovo_lsf_dialog_extraview_bottom = 2131296256;
    public static final int com_lenovo_lsf_dialog_extraview_top = 2131296257;
    public static final int com_lenovo_lsf_dialog_lisence_height = 2131296258;
    public static final int com_lenovo_lsf_dialog_service_protocol_height = 2131296259;
    public static final int com_lenovo_lsf_dialog_service_protocol_webview_height = 2131296260;
    public static final int com_lenovo_lsf_divider_height = 2131296350;
    public static final int com_lenovo_lsf_edittext_hint_font_size = 2131296351;
    public static final int com_lenovo_lsf_error_tip_font_size = 2131296352;
    public static final int com_lenovo_lsf_findpwd_captcha_margin = 2131296353;
    public static final int com_lenovo_lsf_findpwd_captcha_tip_font_size = 2131296354;
    public static final int com_lenovo_lsf_findpwd_margin_between_reget_captcha_and_new_password = 2131296355;
    public static final int com_lenovo_lsf_findpwd_margin_top_of_reget_captcha = 2131296356;
    public static final int com_lenovo_lsf_horizon_margin_between_editext_and_button = 2131296357;
    public static final int com_lenovo_lsf_my_account_content_account_description_font_size = 2131296358;
    public static final int com_lenovo_lsf_my_account_content_margin_left_right = 2131296359;
    public static final int com_lenovo_lsf_my_account_setting_item_height = 2131296360;
    public static final int com_lenovo_lsf_otherlogin_item_height = 2131296361;
    public static final int com_lenovo_lsf_password_icon_margin_left = 2131296362;
    public static final int com_lenovo_lsf_set_safemail_confirm_email_account_font_size = 2131296363;
    public static final int com_lenovo_lsf_set_safemail_margin_top_between_top_and_content = 2131296364;
    public static final int com_lenovo_lsf_set_safemail_margin_top_button = 2131296365;
    /**
     * Sorts after every com_lenovo_lsf_ name, so it takes 2131296366, one above
     * com_lenovo_lsf_set_safemail_margin_top_button.
     */
    public static final int com_lenvo_lsf_account_setting_subtitle_height = 2131296366;
    /**
     * The four dialog_fixed_ fields hold early-block values 2131296269 to 2131296272. So the run
     * passes from com_lenvo_lsf_account_setting_subtitle_height at 2131296366 straight to
     * disabled_alpha_material_dark at 2131296367.
     */
    public static final int dialog_fixed_height_major = 2131296269;
    public static final int dialog_fixed_height_minor = 2131296270;
    public static final int dialog_fixed_width_major = 2131296271;
    public static final int dialog_fixed_width_minor = 2131296272;
    public static final int disabled_alpha_material_dark = 2131296367;
    public static final int disabled_alpha_material_light = 2131296368;
    public static final int header_footer_internal_padding = 2131296369;
    public static final int header_footer_left_right_padding = 2131296370;
    public static final int header_footer_top_bottom_padding = 2131296371;
    public static final int indicator_corner_radius = 2131296372;
    public static final int indicator_internal_padding = 2131296373;
    public static final int indicator_right_padding = 2131296374;
    public static final int model_hint = 2131296375;
    public static final int notification_large_icon_height = 2131296376;
    public static final int notification_large_icon_width = 2131296377;
    public static final int notification_subtext_size = 2131296378;
    public static final int pull_view_max_height = 2131296379;
    public static final int size_14 = 2131296380;
    public static final int size_b = 2131296381;
    public static final int size_m = 2131296382;
    public static final int size_s = 2131296383;
    public static final int xview_footer_padding = 2131296384;
    /**
     * Highest value, 2131296385, ending the run. A new field given a value another field already
     * holds would make a switch listing both as cases fail to compile.
     */
    public static final int xview_header_height = 2131296385;

    /**
     * Only calls Object's constructor; there is no instance state, so fields are read through the
     * class.
     */
    public R$dimen() {
        super();
    }
}
