package com.velnenor.runtimeskinning.livewallpaperlib.skin.layout;

import static org.xmlpull.v1.XmlPullParser.END_DOCUMENT;
import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;

import com.velnenor.runtimeskinning.livewallpaperlib.StyleableIds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the {@code layout} as a layout file defined with a custom XML.
 */
public final class LayoutLoader {
    /**
     * Parses the {@link LayoutLoader custom XML} for filters and collects the path of the binaries to load.
     *
     * @param context The wallpaper context to get the shared preferences from.
     * @param layout  The custom layout to load.
     * @return The collection of loadable frames, for background and foreground.
     */
    public static LoadableFrames load(Context context, int layout) {
        PreferenceRootFilter root = null;
        try (XmlResourceParser in = context.getResources().getXml(layout)) {
            // The currently open filters, innermost on top
            Stack<LayoutFilter> hierarchy = new Stack<>();
            while (in.next() != END_DOCUMENT) {
                if (in.getEventType() == START_TAG) {
                    switch (in.getName()) {
                        case "Layouts":
                            // Out of sequence, it should always be first
                            /*
                             * <Layouts
                             * (optional) app:backgroundLayout="@layout/..."
                             * (optional) app:foregroundLayout="@layout/..." />
                             */
                            TypedArray out = context.obtainStyledAttributes(in, StyleableIds.StyleableArrays.Layouts);
                            int defaultBg = out.getResourceId(StyleableIds.StyleableArrays.Layouts_backgroundLayout, Resources.ID_NULL);
                            int defaultFg = out.getResourceId(StyleableIds.StyleableArrays.Layouts_foregroundLayout, Resources.ID_NULL);
                            out.recycle();

                            // With no backgroundLayout the root's pair is null, so only a matching
                            // filter can supply layouts.
                            root = new PreferenceRootFilter(createLayoutPair(defaultBg, defaultFg));
                            // A Filter seen before Layouts would find an empty stack and make peek
                            // throw.
                            hierarchy.add(root);
                            break;
                        case "Filter":
                            /*
                             * <Filter
                             * (required) app:filterOn="{0: theme_flavor, 1: app_group, 2: app_id, 3: app_laf_version, 4: state}"
                             * (required) app:filterValue="my_string"
                             * (optional) app:returnBackground="@layout/..."
                             * (optional) app:returnForeground="@layout/..." />
                             */
                            out = context.obtainStyledAttributes(in, StyleableIds.StyleableArrays.Filter);
                            int type = out.getInt(StyleableIds.StyleableArrays.Filter_filterOn, -1);
                            String value = out.getString(StyleableIds.StyleableArrays.Filter_filterValue);
                            int returnBg = out.getResourceId(StyleableIds.StyleableArrays.Filter_returnBackground, Resources.ID_NULL);
                            int returnFg = out.getResourceId(StyleableIds.StyleableArrays.Filter_returnForeground, Resources.ID_NULL);
                            out.recycle();

                            // filterOn has no default, so -1 means it was missing; a value beyond
                            // the enum would instead fail on the array index.
                            if (type == -1) {
                                throw new IllegalArgumentException("Invalid index for LayoutFilterType");
                            }
                            LayoutFilter newFilter = new LayoutFilter(PreferenceKey.values()[type], value, createLayoutPair(returnBg, returnFg));
                            // Pushed after attaching so nested Filter tags become children of this
                            // one until its end tag pops it.
                            hierarchy.peek().children.add(newFilter);
                            hierarchy.add(newFilter);
                            break;
                        default:
                            break;
                    }
                } else if (in.getEventType() == END_TAG && "Filter".equals(in.getName())) {
                    // Only Filter end tags pop, which keeps the stack matched with the pushes made
                    // for Filter starts.
                    hierarchy.pop();
                }
            }
        } catch (XmlPullParserException | IOException ignored) /* resource defines are all valid */ {
        }
        // Without a Layouts tag, or if parsing failed before it, both lists are empty; a partly
        // parsed tree is still resolved.
        return root == null ? new LoadableFrames() : root.loadFrames(context);
    }

    private static LayoutFilter.LayoutPair createLayoutPair(int background, int foreground) {
        // A missing background means no pair at all, even when a foreground was given.
        return background == Resources.ID_NULL ? null : new LayoutFilter.LayoutPair(background, foreground);
    }

    /**
     * A struct holding the background and foreground frames.
     */
    public static final class LoadableFrames {
        public final List<LoadableFrame> backgroundFrames;
        public final List<LoadableFrame> foregroundFrames;

        public LoadableFrames(List<LoadableFrame> backgroundFrames, List<LoadableFrame> foregroundFrames) {
            // Null lists are replaced with empty ones, so callers never see null.
            this.backgroundFrames = backgroundFrames == null
                    ? new ArrayList<LoadableFrame>()
                    : backgroundFrames;
            this.foregroundFrames = foregroundFrames == null
                    ? new ArrayList<LoadableFrame>()
                    : foregroundFrames;
        }

        public LoadableFrames() {
            this(null, null);
        }

        @Override
        public final String toString() {
            return "LoadableFrames{" +
                    "bg=" + backgroundFrames +
                    ", fg=" + foregroundFrames +
                    '}';
        }
    }
}
