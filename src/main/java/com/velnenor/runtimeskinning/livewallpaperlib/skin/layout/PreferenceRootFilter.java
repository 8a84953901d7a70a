/*
 * Resolves the filter tree against the current default shared preferences and turns the chosen
 * layout pair into lists of loadable frames. loadFrames reads each PreferenceKey's string into an
 * EnumMap, lets resolveBackground pick a pair, then passes the background and foreground ids to
 * readFrames. readFrames expands an array resource into its entries or treats the id as one
 * layout. readFrame parses each layout's XML for a binary path and a map of string ids to asset
 * keys, dropping frames that fail to parse or name no binary.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.skin.layout;

import static org.xmlpull.v1.XmlPullParser.END_DOCUMENT;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.velnenor.runtimeskinning.livewallpaperlib.StyleableIds;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The root filter for the preferences.
 * It is only created as a convenience for the {@link LayoutLoader#load(Context, int)} method.
 *
 * @see LayoutFilter#resolveBackground(Map)
 */
final class PreferenceRootFilter extends LayoutFilter {
    /**
     * The root has no type or value because resolveBackground only compares those fields on
     * children, never on the node it is called on.
     */
    public PreferenceRootFilter(LayoutPair background) {
        super(null, null, background);
    }

    /**
     * Get the frames from the resolved background and foreground pair for the given {@code context}.
     *
     * @param context The context to get the frames for.
     * @return The list of frames.
     */
    public final LayoutLoader.LoadableFrames loadFrames(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<PreferenceKey, String> prefKeys = new EnumMap<>(PreferenceKey.class);
        for (PreferenceKey pk : PreferenceKey.values()) {
            // An unset preference maps to null, so no filter on that key can match it.
            prefKeys.put(pk, prefs.getString(pk.key, null));
        }
        // Null when no matching filter and not the root define a background, such as a Layouts tag
        // without backgroundLayout.
        LayoutPair pair = resolveBackground(prefKeys);
        return pair == null
                ? new LayoutLoader.LoadableFrames()
                : new LayoutLoader.LoadableFrames(readFrames(context, pair.background), readFrames(context, pair.foreground));
    }

    /**
     * Collect the frames from a layout with id {@code id} using the given {@code context}.
     *
     * @param context   The context to load with.
     * @param id        The resource id of a layout or an array.
     * @return The list of loaded frames.
     */
    private static List<LoadableFrame> readFrames(Context context, int id) {
        final List<LoadableFrame> list = new ArrayList<>();
        // An id of 0 means no layout, such as an unset foreground, and gives an empty list.
        if (id != 0) {
            final Resources r = context.getResources();
            switch (r.getResourceTypeName(id)) {
                case "array":
                    TypedArray in = r.obtainTypedArray(id);
                    try {
                        for (int i = 0; i < in.length(); i++) {
                            // An entry that is not a resource reference yields -1, which is handed
                            // to readFrame as is.
                            LoadableFrame frame = readFrame(context, in.getResourceId(i, -1));
                            if (frame != null) {
                                list.add(frame);
                            }
                        }
                    } finally {
                        // Recycled in finally so the TypedArray is released even if readFrame
                        // throws.
                        in.recycle();
                    }
                    break;
                // Any non-array type is parsed directly as a single frame layout.
                default:
                    LoadableFrame frame = readFrame(context, id);
                    if (frame != null) {
                        list.add(frame);
                    }
                    break;
            }
        }
        return list;
    }

    private static LoadableFrame readFrame(Context context, int layout) {
        // Stays null unless a Mappings tag is seen; a later Mappings tag overwrites an earlier
        // path.
        String path = null;
        Map<Integer, AssetKey> map = new HashMap<>();
        try (XmlResourceParser in = context.getResources().getXml(layout)) {
            while (in.next() != END_DOCUMENT) {
                int eventType = in.getEventType();
                if (eventType == START_TAG) {
                    TypedValue out = new TypedValue();
                    switch (in.getName()) {
                        case "Mappings":
                            TypedArray arr = context.obtainStyledAttributes(in, StyleableIds.StyleableArrays.Mappings);
                            arr.getValue(StyleableIds.StyleableArrays.Mappings_binary, out);
                            path = out.string.toString();
                            arr.recycle();
                            break;
                        case "Mapping":
                            arr = context.obtainStyledAttributes(in, StyleableIds.StyleableArrays.Mapping);
                            arr.getValue(StyleableIds.StyleableArrays.Mapping_strVal, out);
                            // Without strId the key is 0, and repeated ids keep only the last
                            // mapping.
                            int strId = arr.getInt(StyleableIds.StyleableArrays.Mapping_strId, 0);
                            // The density comes from the TypedValue filled by getValue, alongside
                            // the string.
                            map.put(strId, new AssetKey(out.string.toString(), out.density));
                            arr.recycle();
                            break;
                        default:
                            new StringBuilder("Unknown node type: ").append(in.getName());
                            break;
                    }
                }
            }
        } catch (XmlPullParserException | IOException | Resources.NotFoundException ignored) {
            // A broken or missing layout drops only this frame, not the whole list.
            return null;
        }
        return path == null ? null : new LoadableFrame(path, map);
    }
}
