/*
 * Names 149 int constants, one per colour entry, each a fixed identifier that other code refers to
 * by name. The values are distinct and together fill every integer from 2131623936 to 2131624084
 * exactly once. They fall into two runs, each in name order. The first run gives 135 fields
 * 2131623936 through 2131624070. The other 14 fields, scattered through the list, take 2131624071
 * through 2131624084. No value here falls in the ranges used by the dimension and integer constant
 * classes.
 */
package com.lenovo.ledriver;

/**
 * The class is final and its fields are all static, so it serves only as a namespace. Each field
 * is a compile-time constant, which Java copies into every class that reads it, so changing a
 * value here has no effect on those classes until they are recompiled too.
 */
public final class R$color {
    /**
     * First field of the 14-field second run. It holds 2131624071, one above windows_background's
     * 2131624070, even though this name sorts first. The run continues through 2131624079 at
     * abc_secondary_text_material_light, then resumes at dark_theme.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131624071;
    public static final int abc_background_cache_hint_selector_material_light = 2131624072;
    /**
     * Lowest value in the class, 2131623936, and the start of the first run; the next first-run
     * name, abc_search_url_text_normal, takes 2131623937.
     */
    public static final int abc_input_method_navigation_guard = 2131623936;
    public static final int abc_primary_text_disable_only_material_dark = 2131624073;
    public static final int abc_primary_text_disable_only_material_light = 2131624074;
    public static final int abc_primary_text_material_dark = 2131624075;
    public static final int abc_primary_text_material_light = 2131624076;
    /**
     * Second-run value 2131624077, between abc_primary_text_material_light at 2131624076 and
     * abc_secondary_text_material_dark at 2131624078. Its neighbours abc_search_url_text_normal,
     * _pressed and _selected belong to the first run, at 2131623937 to 2131623939.
     */
    public static final int abc_search_url_text = 2131624077;
    public static final int abc_search_url_text_normal = 2131623937;
    public static final int abc_search_url_text_pressed = 2131623938;
    public static final int abc_search_url_text_selected = 2131623939;
    public static final int abc_secondary_text_material_dark = 2131624078;
    public static final int abc_secondary_text_material_light = 2131624079;
    public static final int about_back_gray = 2131623940;
    public static final int accent_material_dark = 2131623941;
    public static final int accent_material_light = 2131623942;
    public static final int b_1 = 2131623943;
    public static final int b_2 = 2131623944;
    public static final int b_3 = 2131623945;
    public static final int background_floating_material_dark = 2131623946;
    public static final int background_floating_material_light = 2131623947;
    public static final int background_holo_dark = 2131623948;
    public static final int background_holo_light = 2131623949;
    public static final int background_material_dark = 2131623950;
    public static final int background_material_light = 2131623951;
    public static final int background_my = 2131623952;
    public static final int black = 2131623953;
    public static final int blue = 2131623954;
    public static final int bright_foreground_disabled_holo_dark = 2131623955;
    public static final int bright_foreground_disabled_holo_light = 2131623956;
    public static final int bright_foreground_disabled_material_dark = 2131623957;
    public static final int bright_foreground_disabled_material_light = 2131623958;
    public static final int bright_foreground_holo_dark = 2131623959;
    public static final int bright_foreground_holo_light = 2131623960;
    public static final int bright_foreground_inverse_holo_dark = 2131623961;
    public static final int bright_foreground_inverse_holo_light = 2131623962;
    public static final int bright_foreground_inverse_material_dark = 2131623963;
    public static final int bright_foreground_inverse_material_light = 2131623964;
    public static final int bright_foreground_material_dark = 2131623965;
    public static final int bright_foreground_material_light = 2131623966;
    public static final int button_material_dark = 2131623967;
    public static final int button_material_light = 2131623968;
    public static final int c3 = 2131623969;
    public static final int c_1 = 2131623970;
    public static final int c_2 = 2131623971;
    public static final int colorAccent = 2131623972;
    public static final int colorPrimary = 2131623973;
    public static final int colorPrimaryDark = 2131623974;
    /**
     * As everywhere in this class, the stored int is not the digits in the name: color_04c9d0
     * holds 2131623975, the 40th value of the first run.
     */
    public static final int color_04c9d0 = 2131623975;
    public static final int color_111111 = 2131623976;
    public static final int color_242424 = 2131623977;
    public static final int color_2992ec = 2131623978;
    public static final int color_343535 = 2131623979;
    public static final int color_4a4a4a = 2131623980;
    public static final int color_5CA1E8 = 2131623981;
    public static final int color_888888 = 2131623982;
    public static final int color_999999 = 2131623983;
    public static final int color_EFEEEC = 2131623984;
    public static final int color_F1504E = 2131623985;
    public static final int color_F6F5F4 = 2131623986;
    public static final int color_FF3B3C = 2131623987;
    public static final int color_c0c0c0 = 2131623988;
    public static final int color_d3d1d2 = 2131623989;
    public static final int color_d3d3d3 = 2131623990;
    public static final int color_dadbda = 2131623991;
    public static final int color_e9e9e9 = 2131623992;
    public static final int color_eeeeee = 2131623993;
    public static final int color_ef3c34 = 2131623994;
    public static final int color_f8f8f8 = 2131623995;
    public static final int color_f9f9f9 = 2131623996;
    /**
     * The 26 com_lenovo_lsf_ fields are neighbours in name order, so they hold consecutive
     * first-run values, 2131623997 to 2131624022.
     */
    public static final int com_lenovo_lsf_account_setting_item_function_description_font_color = 2131623997;
    public static final int com_lenovo_lsf_account_setting_subtitle_font_color = 2131623998;
    public static final int com_lenovo_lsf_appcolor = 2131623999;
    public static final int com_lenovo_lsf_change_account_function_description_font_color = 2131624000;
    public static final int com_lenovo_lsf_color_text_black = 2131624001;
    public static final int com_lenovo_lsf_color_text_gray = 2131624002;
    public static final int com_lenovo_lsf_content_text_font_color = 2131624003;
    public static final int com_lenovo_lsf_default_listview_item_pressed_color = 2131624004;
    public static final int com_lenovo_lsf_devider_between_title_and_content = 2131624005;
    public static final int com_lenovo_lsf_divider_color = 2131624006;
    public static final int com_lenovo_lsf_edittext_hint_font_color = 2131624007;
    public static final int com_lenovo_lsf_error_tip_font_color = 2131624008;
    public static final int com_lenovo_lsf_find_pwd_captcha_font_color = 2131624009;
    public static final int com_lenovo_lsf_item = 2131624010;
    public static final int com_lenovo_lsf_list_item_gray = 2131624011;
    public static final int com_lenovo_lsf_list_item_white = 2131624012;
    public static final int com_lenovo_lsf_my_account_content_account_description_font_color = 2131624013;
    public static final int com_lenovo_lsf_my_account_set_item_tip_font_color = 2131624014;
    public static final int com_lenovo_lsf_next_button = 2131624015;
    public static final int com_lenovo_lsf_rank_listview_divider_color = 2131624016;
    public static final int com_lenovo_lsf_set_safemail_confirm_email_account_font_color = 2131624017;
    public static final int com_lenovo_lsf_text_ripple_musk = 2131624018;
    public static final int com_lenovo_lsf_title_bg = 2131624019;
    public static final int com_lenovo_lsf_transparent = 2131624020;
    public static final int com_lenovo_lsf_transparent_color = 2131624021;
    public static final int com_lenovo_lsf_white = 2131624022;
    /**
     * dark_theme takes 2131624080, a second-run slot, so the first run goes from
     * com_lenovo_lsf_white at 2131624022 straight to default_act_bg at 2131624023.
     */
    public static final int dark_theme = 2131624080;
    public static final int default_act_bg = 2131624023;
    public static final int dialog_background = 2131624024;
    public static final int dialog_button_text = 2131624025;
    public static final int dialog_content = 2131624026;
    public static final int dialog_title = 2131624027;
    public static final int dim_foreground_disabled_material_dark = 2131624028;
    public static final int dim_foreground_disabled_material_light = 2131624029;
    public static final int dim_foreground_material_dark = 2131624030;
    public static final int dim_foreground_material_light = 2131624031;
    public static final int divider_gray = 2131624032;
    public static final int green = 2131624033;
    public static final int group_seprator = 2131624034;
    public static final int highlighted_text_material_dark = 2131624035;
    public static final int highlighted_text_material_light = 2131624036;
    public static final int hint_foreground_material_dark = 2131624037;
    public static final int hint_foreground_material_light = 2131624038;
    public static final int label_text = 2131624039;
    /**
     * light_theme follows dark_theme in the second run at 2131624081. lightgrey, the next name,
     * carries on the first run with 2131624040, one above label_text's 2131624039.
     */
    public static final int light_theme = 2131624081;
    public static final int lightgrey = 2131624040;
    public static final int link_text_material_dark = 2131624041;
    public static final int link_text_material_light = 2131624042;
    public static final int material_blue_grey_800 = 2131624043;
    public static final int material_blue_grey_900 = 2131624044;
    public static final int material_blue_grey_950 = 2131624045;
    public static final int material_deep_teal_200 = 2131624046;
    public static final int material_deep_teal_500 = 2131624047;
    public static final int primary_dark_material_dark = 2131624048;
    public static final int primary_dark_material_light = 2131624049;
    /**
     * A _dark name sorts before its _light partner, so within a run the pair takes adjacent
     * values, dark first: primary_material_dark is 2131624050 and primary_material_light is
     * 2131624051.
     */
    public static final int primary_material_dark = 2131624050;
    public static final int primary_material_light = 2131624051;
    public static final int primary_text_default_material_dark = 2131624052;
    public static final int primary_text_default_material_light = 2131624053;
    public static final int primary_text_disabled_material_dark = 2131624054;
    public static final int primary_text_disabled_material_light = 2131624055;
    public static final int progress_drawable = 2131624056;
    public static final int ripple_material_dark = 2131624057;
    public static final int ripple_material_light = 2131624058;
    public static final int secondary_text_default_material_dark = 2131624059;
    public static final int secondary_text_default_material_light = 2131624060;
    public static final int secondary_text_disabled_material_dark = 2131624061;
    public static final int secondary_text_disabled_material_light = 2131624062;
    public static final int switch_thumb_disabled_material_dark = 2131624063;
    public static final int switch_thumb_disabled_material_light = 2131624064;
    /**
     * switch_thumb_material_dark and _light take 2131624082 and 2131624083 in the second run. The
     * disabled and normal variants around them stay in the first run, for example
     * switch_thumb_normal_material_dark at 2131624065.
     */
    public static final int switch_thumb_material_dark = 2131624082;
    public static final int switch_thumb_material_light = 2131624083;
    public static final int switch_thumb_normal_material_dark = 2131624065;
    public static final int switch_thumb_normal_material_light = 2131624066;
    public static final int tiltle_line_gray = 2131624067;
    /**
     * Last value of the class, 2131624084, closing the second run. A new field given a value
     * another field already holds would give two names one identifier, and a switch listing both
     * as cases would fail to compile.
     */
    public static final int tranfer_selector_load = 2131624084;
    public static final int transparent = 2131624068;
    public static final int white = 2131624069;
    /**
     * Ends the first run at 2131624070, one below
     * abc_background_cache_hint_selector_material_dark, so the two runs meet without a gap.
     */
    public static final int windows_background = 2131624070;

    /**
     * The only constructor does nothing beyond calling Object's constructor. No field belongs to
     * an instance, so every value is read through the class itself.
     */
    public R$color() {
        super();
    }
}
