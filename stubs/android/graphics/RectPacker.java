// Stand-in for outside code that no registry serves: the rectangle packer library that
// TexturePage and BitmapLoader.pack call.
package android.graphics;

import java.util.ArrayList;
import java.util.List;

/**
 * Rectangle packer over maximal free rectangles, as BitmapLoader.pack and TexturePage call it:
 * {@code new RectPacker(method, width, height)}, then {@code freeRects.insert(w, h, new Spot())}
 * per rectangle.
 */
public final class RectPacker {
    /**
     * The placement heuristics, given as the method.
     */
    public static final class Heuristic {
        public static final int BEST_SHORT_SIDE_FIT = 0;
        public static final int BEST_LONG_SIDE_FIT = 1;
        public static final int BEST_AREA_FIT = 2;
        public static final int BOTTOM_LEFT_RULE = 3;
    }

    /**
     * A placed spot.
     */
    public static final class Spot {
        public int x;
        public int y;
    }

    public final FreeRects freeRects;

    public RectPacker(int method, int width, int height) {
        freeRects = new FreeRects(method, width, height);
    }

    public static final class FreeRects {
        private final int method;
        private final List<Rect> free = new ArrayList<>();

        FreeRects(int method, int width, int height) {
            this.method = method;
            free.add(new Rect(0, 0, width, height));
        }

        /**
         * Places a rectangle of w by h; returns out holding its spot, or null when it does not fit.
         */
        public Spot insert(int w, int h, Spot out) {
            Rect best = null;
            long bestScore = Long.MAX_VALUE;
            long bestTie = Long.MAX_VALUE;
            for (Rect r : free) {
                int leftW = r.width() - w;
                int leftH = r.height() - h;
                if (leftW < 0 || leftH < 0) {
                    continue;
                }
                long score;
                long tie;
                switch (method) {
                    case Heuristic.BEST_LONG_SIDE_FIT:
                        score = Math.max(leftW, leftH);
                        tie = Math.min(leftW, leftH);
                        break;
                    case Heuristic.BEST_AREA_FIT:
                        score = (long) r.width() * r.height() - (long) w * h;
                        tie = Math.min(leftW, leftH);
                        break;
                    case Heuristic.BOTTOM_LEFT_RULE:
                        score = r.top + h;
                        tie = r.left;
                        break;
                    default:
                        score = Math.min(leftW, leftH);
                        tie = Math.max(leftW, leftH);
                        break;
                }
                if (score < bestScore || (score == bestScore && tie < bestTie)) {
                    best = r;
                    bestScore = score;
                    bestTie = tie;
                }
            }
            if (best == null) {
                return null;
            }
            Rect used = new Rect(best.left, best.top, best.left + w, best.top + h);
            split(used);
            out.x = used.left;
            out.y = used.top;
            return out;
        }

        // Cuts the used rectangle out of every free one it overlaps, then drops free rectangles
        // that lie inside another.
        private void split(Rect used) {
            List<Rect> next = new ArrayList<>();
            for (Rect r : free) {
                if (!Rect.intersects(r, used)) {
                    next.add(r);
                    continue;
                }
                if (used.left > r.left) next.add(new Rect(r.left, r.top, used.left, r.bottom));
                if (used.right < r.right) next.add(new Rect(used.right, r.top, r.right, r.bottom));
                if (used.top > r.top) next.add(new Rect(r.left, r.top, r.right, used.top));
                if (used.bottom < r.bottom) next.add(new Rect(r.left, used.bottom, r.right, r.bottom));
            }
            free.clear();
            for (int i = 0; i < next.size(); i++) {
                boolean contained = false;
                for (int j = 0; j < next.size() && !contained; j++) {
                    contained = i != j && next.get(j).contains(next.get(i))
                            && (j < i || !next.get(j).equals(next.get(i)));
                }
                if (!contained) {
                    free.add(next.get(i));
                }
            }
        }
    }
}
