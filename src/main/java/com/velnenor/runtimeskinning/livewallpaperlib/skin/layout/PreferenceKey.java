package com.velnenor.runtimeskinning.livewallpaperlib.skin.layout;

/**
 * Valid keys to use for filters. The strings are the shared preference keys that are matched
 * against the filter values.
 * <p>Note, order is important: the value of
 * {@link com.velnenor.runtimeskinning.livewallpaperlib.StyleableIds.StyleableArrays#Filter_filterOn}
 * is used as an index into these values.</p>
 */
public enum PreferenceKey {
    THEME_FLAVOR("themeFlavor"),
    APP_GROUP("appGroup"),
    APP_ID("appId"),
    APP_LAF_VERSION("appLafVersion"),
    /**
     * Reordering or inserting constants changes which key an existing filterOn index selects in
     * the layout XML.
     */
    STATE("state");

    public final String key;

    PreferenceKey(String key) {
        this.key = key;
    }
}
