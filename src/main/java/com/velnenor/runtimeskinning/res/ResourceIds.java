/*
 * Groups the package's resource ids into nested classes by resource kind; code passes these int
 * constants wherever the platform expects a layout, string, view, drawable or xml resource id.
 */
package com.velnenor.runtimeskinning.res;

/**
 * Resource ids of this package.
 */
public final class ResourceIds {
    /**
     * Within each group the values are consecutive, starting at the group's lowest constant.
     */
    public static final class XmlIds {
        public static final int wallpaper_selector = 2130968576;
        public static final int wallpaper_selector_config = 2130968577;
        public static final int wp_config = 2130968578;
    }

    /**
     * These ids name string resources, to be read through the platform's resource lookup rather
     * than shown as numbers.
     */
    public static final class StringIds {
        public static final int config_action_apply_theme = 2131034112;
        public static final int foreground_notification_disable_body = 2131034113;
        public static final int foreground_notification_disable_title = 2131034114;
        public static final int foreground_notification_enable_body = 2131034115;
        public static final int foreground_notification_enable_title = 2131034116;
    }

    /**
     * Layout ids share the resource numbering scheme with the other groups; each value must
     * stay unique across all groups.
     */
    public static final class LayoutIds {
        public static final int notification_foreground = 2130903040;
        public static final int pseudo_config = 2130903041;
    }

    /**
     * Constants are listed by name, not by value; for example glview has the highest value in this
     * group although it is listed fourth.
     */
    public static final class ViewIds {
        public static final int appGroup = 2131230720;
        public static final int appId = 2131230721;
        public static final int appLafVersion = 2131230722;
        public static final int glview = 2131230733;
        public static final int notification_foreground_body = 2131230729;
        public static final int notification_foreground_button_container = 2131230726;
        public static final int notification_foreground_disable = 2131230730;
        public static final int notification_foreground_enable = 2131230732;
        public static final int notification_foreground_enable_home = 2131230731;
        public static final int notification_foreground_icon = 2131230727;
        public static final int notification_foreground_text_container = 2131230725;
        public static final int notification_foreground_title = 2131230728;
        public static final int state = 2131230723;
        public static final int themeFlavor = 2131230724;
    }

    /**
     * Names come in sets of a base, a default and a selected drawable, such as home, home_default
     * and home_selected; ic_style_white_24dp is the only exception.
     */
    public static final class DrawableIds {
        public static final int disable = 2130837504;
        public static final int disable_default = 2130837505;
        public static final int disable_selected = 2130837506;
        public static final int enable = 2130837507;
        public static final int enable_default = 2130837508;
        public static final int enable_selected = 2130837509;
        public static final int home = 2130837510;
        public static final int home_default = 2130837511;
        public static final int home_selected = 2130837512;
        public static final int ic_style_white_24dp = 2130837513;
    }
}
