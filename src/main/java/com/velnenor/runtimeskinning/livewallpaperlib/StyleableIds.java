/*
 * Holds attribute-id arrays, each followed by int constants that name positions within that array.
 */
package com.velnenor.runtimeskinning.livewallpaperlib;

/**
 * Styleable attribute arrays and their indices.
 */
public final class StyleableIds {
    public static final class StyleableArrays {
        /**
         * The four Filter_ constants index this array in order, so Filter[Filter_returnBackground]
         * is its third entry.
         */
        public static final int[] Filter = new int[]{2130771968, 2130771969, 2130771970, 2130771971};
        public static final int Filter_filterOn = 0;
        public static final int Filter_filterValue = 1;
        public static final int Filter_returnBackground = 2;
        public static final int Filter_returnForeground = 3;
        public static final int[] Layouts = new int[]{2130771972, 2130771973};
        public static final int Layouts_backgroundLayout = 0;
        public static final int Layouts_foregroundLayout = 1;
        /**
         * Mapping_strId and Mapping_strVal select the first and second entry.
         */
        public static final int[] Mapping = new int[]{2130771974, 2130771975};
        public static final int Mapping_strId = 0;
        public static final int Mapping_strVal = 1;
        /**
         * This is a single-entry array, so its only index constant is 0.
         */
        public static final int[] Mappings = new int[]{2130771976};
        public static final int Mappings_binary = 0;
    }
}
