/*
 * Draws and hit-tests a tree of nodes, each building a local matrix from animated x, y, rotation
 * and scale. draw combines that matrix onto the renderer's stack, scales alpha, draws the sprite
 * model and recurses, reusing a cached world matrix while nothing above has changed. hitTest maps
 * the point through each inverse local matrix and searches children last to first. Both call
 * prepareState first, which refreshes modifiers through a tracker shared via InputValues, and
 * NodeHost lets modifiers invalidate that cache.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

import android.opengl.Matrix;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Property;
import com.velnenor.runtimeskinning.livewallpaperlib.util.ObjectStack;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.InputValues;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SceneEngine;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.EventSink;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.ModifierHost;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.SpriteRenderer;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture.AnimatedFloat;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture.BlendModeSource;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture.ValueProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SceneNode implements AnimatedFloat.ChangeListener {
    protected InputValues.Tracker tracker;

    protected final InputValues inputValues;

    private BlendModeSource[] evaluators;

    protected Modifier[] activeModifiers;

    private final int id;

    private final float[] localMatrix = new float[16];
    private float[] worldMatrix = null;
    private final float[] tmpMatrix = new float[16];

    private final TransformState model;

    private final AnimatedFloat xProp;

    private final AnimatedFloat yProp;

    private final AnimatedFloat rotationProp;

    private final AnimatedFloat scaleProp;

    private final AnimatedFloat alphaProp;

    private final SceneNode[] children;

    /**
     * Set by onChanged when x, y, rotation or scale changes, and cleared by updateMatrix once the
     * local matrix is rebuilt.
     */
    private boolean dirty = true;

    public Modifier[] modifiers;

    private boolean matrixValid = true;

    /**
     * Scratch arrays shared by every node; hitTest reads them only before recursing, so the nested
     * calls may overwrite them.
     */
    private static final float[] inverseMatrix = new float[16];
    private static final float[] tmpPoint = new float[8];

    /**
     * True when this node has a non-zero id or any child has it; hitTest skips whole subtrees
     * where it is false.
     */
    private final boolean hasTouchable;

    protected int trackerVersion = -1;

    protected final EventSink host;

    public ValueProvider getProperty(Property key){
        final ValueProvider provider;
        switch (key){
            case ALPHA:
                provider = alphaProp;
                break;
            case ROTATION:
                provider = rotationProp;
                break;
            case SCALE:
                provider = scaleProp;
                break;
            case Y:
                provider = yProp;
                break;
            case X:
                provider = xProp;
                break;
            default:
                provider = null;
                break;
        }
        return provider;
    }

    public SceneNode(
            int id,
            TransformState model,
            float[] initialPosition,
            float initialRotation,
            float initialScale,
            float initialAlpha,
            SceneNode[] children,
            SceneEngine host){
        this.id = id;
        this.model = model;
        this.host = host;
        this.inputValues = host.values;
        xProp = new AnimatedFloat(initialPosition[0], this);
        yProp = new AnimatedFloat(initialPosition[1], this);
        rotationProp = new AnimatedFloat(initialRotation, this);
        scaleProp = new AnimatedFloat(initialScale, this);
        // Alpha gets no listener, so changing it never marks the matrix dirty; draw reads its
        // value on every pass.
        alphaProp = new AnimatedFloat(initialAlpha);
        matrixValid = initialScale != 0f;
        this.children = children == null ? new SceneNode[0] : children;
        // Children must be built first, since their hasTouchable is read here; for example, id 0
        // with one touchable child gives true.
        boolean hasAsset = this.id != 0;
        if(!hasAsset){
            for(SceneNode node : this.children){
                hasAsset |= node.hasTouchable;
            }
        }
        hasTouchable = hasAsset;
        modifiers = new Modifier[0];
    }

    /**
     * The dirty argument means the parent's world matrix was recombined, so this node must
     * recombine its own as well.
     */
    public final void draw(SpriteRenderer renderer, boolean dirty){
        prepareState();

        final float alpha = alphaProp.value;

        // A fully transparent node skips its whole subtree; if the parent changed, the stale world
        // matrix is dropped so it is recombined once the node is visible again.
        if(alpha <= 0f){
            if(dirty) worldMatrix = null;
            return;
        }

        updateMatrix();
        if(!matrixValid){
            if(dirty) worldMatrix = null;
            return;
        }

        // Here dirty is the parameter; a missing cache forces recombination here and in all
        // children.
        if(worldMatrix == null) dirty = true;

        if(dirty){
            worldMatrix = renderer.multiplyStack(localMatrix, tmpMatrix);
        } else {
            renderer.multiplyStack(worldMatrix, null);
        }

        // Alpha is scaled only below 1, and popAlpha is called only in that same case, keeping the
        // renderer's alpha pushes and pops matched.
        final boolean setAlpha = alpha < 1f;
        if(setAlpha) {
            renderer.scaleAlpha(alpha);
        }
        applyTransform(renderer);

        for (SceneNode child : children) {
            child.draw(renderer, dirty);
        }

        final ObjectStack matrixStack = renderer.matrixStack;
        if(matrixStack.top > 0) {
            matrixStack.top--;
        } else {
            matrixStack.pop();
            matrixStack.top--;
        }
        if(setAlpha) {
            renderer.popAlpha();
        }
    }

    /**
     * Returns the id of the topmost node under the point, or null; the point arrives in the
     * parent's coordinate space.
     */
    public final Integer hitTest(float x, float y){
        if(!hasTouchable) return null;

        prepareState();
        updateMatrix();
        if(!matrixValid) return null;
        final boolean goodInversion = Matrix.invertM(inverseMatrix, 0, localMatrix, 0);
        if(!goodInversion) return null;

        tmpPoint[0] = x;
        tmpPoint[1] = y;
        tmpPoint[2] = 0f;
        tmpPoint[3] = 1f;
        // The result goes to the second half, as it must not overlap the input.
        Matrix.multiplyMV(tmpPoint, 4, inverseMatrix, 0, tmpPoint, 0);
        x = tmpPoint[4];
        y = tmpPoint[5];

        // Walks children last to first, the reverse of draw order, so the child drawn last is
        // tested first.
        for(int i=children.length-1; i >= 0; i--){
            SceneNode child = children[i];
            Integer hit = child.hitTest(x, y);
            if(hit != null) return hit;
        }

        // Child hits win over this node's own area; with the base containsPoint, a node with id 0
        // never reports itself.
        if(!containsPoint(x, y)) return null;

        return id;
    }

    /**
     * Rebuilds the cached set of active modifiers and the input tracker for their combined
     * flags when invalidated. Whenever the tracked input state changes, all active modifiers
     * are updated and their evaluators released.
     */
    private void prepareState() {
        Modifier[] active = activeModifiers;
        // A null activeModifiers means NodeHost reported a change; the active list is rebuilt and
        // the tracker cleared, because the combined flags may differ.
        if(active == null){
            List<Modifier> activeList = new ArrayList<>(modifiers.length);
            // A set, so an evaluator shared by several modifiers is released only once per update.
            Set<BlendModeSource> evaluators = new HashSet<>();
            for(Modifier key : modifiers){
                if(key.isActive()){
                    activeList.add(key);
                    evaluators.add(key.getEvaluator());
                }
            }
            active = activeList.toArray(new Modifier[activeList.size()]);
            activeModifiers = active;
            this.evaluators = evaluators.toArray(new BlendModeSource[evaluators.size()]);
            tracker = null;
        }
        // The tracker is shared by every node whose active modifiers need the same input flags.
        // Adding a new tracker clears inputValues.trackers.
        if(tracker == null){
            // OR of each active modifier's argument flag; for example, flags 1 and 4 combine to 5,
            // and all nodes needing 5 share one tracker.
            int flags = 0;

            for(Modifier key : activeModifiers){
                final ArgumentType type = key.getProperty(true);
                if(type != null){
                    flags |= type.flag;
                }
            }

            InputValues.Tracker shared = inputValues.trackersById.get(flags);
            if(shared == null){
                inputValues.trackers = null;
                shared = inputValues.new Tracker(flags);
                inputValues.trackersById.put(flags, shared);
            }
            tracker = shared;
            trackerVersion = -1;
        }

        final int version = tracker.acquire();
        if(trackerVersion != version){
            trackerVersion = version;
            for(Modifier modifier : active){
                modifier.update();
            }
            for(BlendModeSource t : evaluators){
                t.release();
            }
        }
    }

    @Override
    public final void onChanged() {
        dirty = true;
    }

    /**
     * Draws this node's sprite model, if it has one.
     */
    protected void applyTransform(final SpriteRenderer renderer){
        if(model != null) {
            renderer.drawSprite(model);
        }
    }

    /**
     * Divides by entries 8 and 9 of the model data, then tests the unit square: with 200 and 100,
     * x = 50 gives 0.25, which is inside, and x = 150 gives 0.75, which is outside. A 0 entry
     * gives an infinite or NaN quotient, which fails the test.
     */
    protected boolean containsPoint(float x, float y){
        if(model != null && id != 0) {
            final float[] data = model.getMatrix();
            x /= data[8];
            y /= data[9];
            return isInside(x, y);
        }
        return false;
    }

    /**
     * Rebuilds only while dirty and clears dirty even when scale is 0, so a zero-scale node stays
     * invalid until a property changes again.
     */
    private void updateMatrix(){
        if(dirty) {
            dirty = false;

            float scale = scaleProp.value;
            if(scale == 0f){
                matrixValid = false;
                return;
            }

            matrixValid = true;

            // Column-major, as android.opengl.Matrix uses: entries 12 and 13 hold the translation,
            // and entries 0 and 5 are set below.
            localMatrix[1] = 0;
            localMatrix[2] = 0;
            localMatrix[3] = 0;
            localMatrix[4] = 0;
            localMatrix[6] = 0;
            localMatrix[7] = 0;
            localMatrix[8] = 0;
            localMatrix[9] = 0;
            localMatrix[10] = 1;
            localMatrix[11] = 0;
            localMatrix[12] = xProp.value;
            localMatrix[13] = yProp.value;
            localMatrix[14] = 0;
            localMatrix[15] = 1;

            float rotation = rotationProp.value;
            if(rotation == 0.0){
                localMatrix[0] = scale;
                localMatrix[5] = scale;
            } else {
                // The diagonal is reset to identity first, since rotateM and scaleM multiply onto
                // the matrix in place, giving translate·rotate·scale; for example, x 10, y 0,
                // rotation 90 and scale 2 map the local point (1, 0) to (10, 2).
                localMatrix[0] = 1;
                localMatrix[5] = 1;

                Matrix.rotateM(localMatrix, 0, rotation, 0, 0, 1);
                if(scale != 1f){
                    Matrix.scaleM(localMatrix, 0, scale, scale, 1);
                }
            }

            worldMatrix = null;
        }
    }

    protected static boolean isInside(float x, float y){
        return x >= -0.5f && x <= 0.5f && y >= -0.5f && y <= 0.5f;
    }

    public final class NodeHost implements ModifierHost {
        @Override
        public final BlendModeSource<?> createEvaluator(Property key) {
            final ValueProvider value = getProperty(key);
            return value == null? null : value.getSource();
        }

        @Override
        public final void notifyChange(int changeType) {
            // UPDATE only recomputes the tracker flags; any other change type also rebuilds the
            // active modifier list, which clears the tracker too.
            if(changeType == ChangeType.UPDATE){
                tracker = null;
            } else {
                activeModifiers = null;
            }
        }

        @Override
        public final void schedule(long watchId, Modifier sender) {
            SceneNode.this.host.schedule(watchId, sender);
        }

        @Override
        public final InputValues getValueSource() {
            return inputValues;
        }
    }
}
