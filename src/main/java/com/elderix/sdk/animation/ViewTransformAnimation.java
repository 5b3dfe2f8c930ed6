/*
 * Applies view transforms (alpha, pivot, rotation, scale, translation) through the Animation
 * framework. It attaches a zero-length, fill-after animation to the view and builds its matrix
 * from stored property values each time the animation is applied. forView keeps one instance per
 * view in a weak map and makes a new one whenever the view's current animation is no longer that
 * instance. Each geometry setter records the transformed bounds, changes the value, then
 * invalidates the union of old and new bounds in the parent so both areas are redrawn; alpha only
 * invalidates the view itself.
 */
package com.elderix.sdk.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {

    public static final boolean LEGACY_DEVICE;
    static {
        // Build.VERSION.SDK is a string, so it is parsed; API levels below 11 count as legacy.
        int sdkVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
        LEGACY_DEVICE = sdkVersion < 11;
    }

    /**
     * Weak keys mean this map does not keep a detached view alive.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> animationsByView = new WeakHashMap<View, ViewTransformAnimation>();

    private final WeakReference<View> targetView;
    private final Camera camera = new Camera();

    private float alpha = 1.0f;
    private float pivotX, pivotY;
    private float rotationX, rotationY, rotationZ;
    private float scaleX = 1.0f, scaleY = 1.0f;
    private float translationX, translationY;

    private boolean pivotSet;
    private final RectF lastBounds = new RectF();
    private final RectF tempBounds = new RectF();
    private final Matrix transformMatrix = new Matrix();

    public static ViewTransformAnimation forView(View target) {
        ViewTransformAnimation animation = animationsByView.get(target);
        // If something else replaced or cleared the view's animation, a fresh instance is created,
        // and its constructor reattaches it to the view.
        if (animation == null || animation != target.getAnimation()) {
            animation = new ViewTransformAnimation(target);
            animationsByView.put(target, animation);
        }
        return animation;
    }

    private ViewTransformAnimation(View target) {
        // Zero duration with fillAfter keeps the last transformation applied after the animation
        // ends, so the stored properties stay visible.
        setDuration(0);
        setFillAfter(true);
        target.setAnimation(this);
        targetView = new WeakReference<View>(target);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = targetView.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        // Until a pivot is set, the view centre is used, so the first call counts even when the
        // value matches the stored 0. It also sets pivotSet for both axes: after setPivotX alone,
        // the Y pivot becomes the stored pivotY (0) rather than h/2.
        if (!pivotSet || this.pivotX != pivotX) {
            snapshotBounds();
            pivotSet = true;
            this.pivotX = pivotX;
            invalidateBounds();
        }
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        if (!pivotSet || this.pivotY != pivotY) {
            snapshotBounds();
            pivotSet = true;
            this.pivotY = pivotY;
            invalidateBounds();
        }
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public void setRotationZ(float rotationZ) {
        if (this.rotationZ != rotationZ) {
            snapshotBounds();
            this.rotationZ = rotationZ;
            invalidateBounds();
        }
    }

    public float getRotationX() {
        return rotationX;
    }

    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            snapshotBounds();
            this.rotationX = rotationX;
            invalidateBounds();
        }
    }

    public float getRotationY() {
        return rotationY;
    }

    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            snapshotBounds();
            this.rotationY = rotationY;
            invalidateBounds();
        }
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            snapshotBounds();
            this.scaleX = scaleX;
            invalidateBounds();
        }
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            snapshotBounds();
            this.scaleY = scaleY;
            invalidateBounds();
        }
    }

    public int getScrollX() {
        View view = targetView.get();
        return view == null ? 0 : view.getScrollX();
    }

    public int getScrollY() {
        View view = targetView.get();
        return view == null ? 0 : view.getScrollY();
    }

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            snapshotBounds();
            this.translationX = translationX;
            invalidateBounds();
        }
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            snapshotBounds();
            this.translationY = translationY;
            invalidateBounds();
        }
    }

    /**
     * The position is the layout left edge plus the translation; it returns 0 once the view has
     * been collected.
     */
    public float getX() {
        View view = targetView.get();
        return view == null ? 0.0f : view.getLeft() + translationX;
    }

    /**
     * Converts an absolute position into a translation: with left 20, setX(50) sets translationX
     * to 30.
     */
    public void setX(float value) {
        View view = targetView.get();
        if (view != null) {
            setTranslationX(value - view.getLeft());
        }
    }

    public float getY() {
        View view = targetView.get();
        return view == null ? 0.0f : view.getTop() + translationY;
    }

    public void setY(float value) {
        View view = targetView.get();
        if (view != null) {
            setTranslationY(value - view.getTop());
        }
    }

    private void snapshotBounds() {
        View view = targetView.get();
        if (view != null) {
            computeBounds(lastBounds, view);
        }
    }

    /**
     * Needs an attached parent. It unions the new bounds with the snapshot taken before the
     * change, and floors and ceils the edges so fractional pixels on either side are covered.
     */
    private void invalidateBounds() {
        View view = targetView.get();
        if (view != null && view.getParent() != null) {
            RectF bounds = tempBounds;
            computeBounds(bounds, view);
            bounds.union(lastBounds);
            ((View) view.getParent()).invalidate((int) Math.floor(bounds.left), (int) Math.floor(bounds.top), (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
        }
    }

    /**
     * Maps the view's local rectangle through the current transform, then offsets it by the layout
     * position to get coordinates in the parent.
     */
    private void computeBounds(RectF rect, View view) {
        rect.set(0, 0, view.getWidth(), view.getHeight());
        Matrix matrix = transformMatrix;
        matrix.reset();
        buildMatrix(matrix, view);
        matrix.mapRect(rect);
        rect.offset(view.getLeft(), view.getTop());
        // Straighten coords if rotations flipped them
        if (rect.right < rect.left) {
            float swap = rect.right;
            rect.right = rect.left;
            rect.left = swap;
        }
        if (rect.bottom < rect.top) {
            float swap = rect.top;
            rect.top = rect.bottom;
            rect.bottom = swap;
        }
    }

    /**
     * Rotates about the pivot by moving the pivot to the origin and back, then scales, then
     * translates. Example: w 100, px 50, sx 2 scales x 50 to 100, then shifts by
     * -(50/100)*(200-100) = -50, so the pivot stays at 50.
     */
    private void buildMatrix(Matrix matrix, View view) {
        final float w = view.getWidth();
        final float h = view.getHeight();
        final float px = pivotSet ? pivotX : w / 2.0f;
        final float py = pivotSet ? pivotY : h / 2.0f;
        final float rx = rotationX, ry = rotationY, rz = rotationZ;
        if (rx != 0.0f || ry != 0.0f || rz != 0.0f) {
            Camera c = camera;
            c.save();
            c.rotateX(rx);
            c.rotateY(ry);
            // The Z angle is negated before it is passed to Camera.
            c.rotateZ(-rz);
            c.getMatrix(matrix);
            c.restore();
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }
        final float sx = scaleX, sy = scaleY;
        if (sx != 1.0f || sy != 1.0f) {
            matrix.postScale(sx, sy);
            matrix.postTranslate(-(px / w) * ((sx * w) - w), -(py / h) * ((sy * h) - h));
        }
        matrix.postTranslate(translationX, translationY);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation trans) {
        View view = targetView.get();
        if (view != null) {
            trans.setAlpha(alpha);
            buildMatrix(trans.getMatrix(), view);
        }
    }

}
