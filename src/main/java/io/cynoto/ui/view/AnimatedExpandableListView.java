/*
 * A group index stored on the adapter marks which group's children should fade in. The list sets
 * it just before expanding, and getChildView reads it while building child views. The marker is
 * cleared after that group's last child is built, on the next pre-draw, or by a collapse. Children
 * bound later, for example by scrolling, therefore appear without a fade.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups can open and close with a short fade of their children.
 * Its adapter gives the children through getRealChildView / getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Fade length in milliseconds, passed to AlphaAnimation.setDuration.
     */
    private static final int ANIMATION_DURATION = 250;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean expandGroupWithAnimation(final int groupPos) {
        final AnimatedExpandableListAdapter adapter = getAnimatedAdapter();
        if (adapter != null) {
            // Set before expandGroup so the child views it triggers see the marker.
            adapter.animateGroup = groupPos;
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // One-shot: the listener removes itself on the first pre-draw after the
                    // expand.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    // Clears only its own group, so a newer pending expand of another group keeps
                    // its marker.
                    if (adapter.animateGroup == groupPos) {
                        adapter.animateGroup = -1;
                    }
                    return true;
                }
            });
        }
        // Without an animated adapter this is a plain expand.
        return expandGroup(groupPos);
    }

    public boolean collapseGroupWithAnimation(int groupPos) {
        AnimatedExpandableListAdapter adapter = getAnimatedAdapter();
        if (adapter != null) {
            // Clearing the marker keeps a pending fade from running on a group being collapsed;
            // the collapse itself is not animated.
            adapter.animateGroup = -1;
        }
        return collapseGroup(groupPos);
    }

    private AnimatedExpandableListAdapter getAnimatedAdapter() {
        if (getExpandableListAdapter() instanceof AnimatedExpandableListAdapter) {
            return (AnimatedExpandableListAdapter) getExpandableListAdapter();
        }
        return null;
    }

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * -1 means no group is waiting to fade; group positions start at 0.
         */
        private int animateGroup = -1;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // Only children of the marked group fade, each from fully transparent to opaque.
            if (groupPosition == animateGroup && view != null) {
                AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(ANIMATION_DURATION);
                view.startAnimation(fade);
                // Once the group's last child has been given its fade, the marker is dropped so
                // later rebinds of the same children do not fade again.
                if (isLastChild) {
                    animateGroup = -1;
                }
            }
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
