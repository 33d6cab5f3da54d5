/*
 * Names five int identifiers for integer entries, 2131492864 to 2131492868, distinct from each
 * other and from the colour and dimension constants.
 */
package com.lenovo.ledriver;

public final class R$integer {
    public static final int abc_config_activityDefaultDur = 2131492865;
    public static final int abc_config_activityShortDur = 2131492866;
    public static final int abc_max_action_buttons = 2131492864;
    public static final int cancel_button_image_alpha = 2131492867;
    public static final int status_bar_notification_info_maxnum = 2131492868;

    public R$integer() {
        super();
    }
}
