/*
 * Moves a TextureView's picture into an overlay layout and animates that overlay, with a rotation,
 * between the view's place on screen and a target area of the given width and height. The
 * LayoutProvider set through setActivityMonitor builds the overlay at the view's screen position
 * and can veto the animation. animateExpand fades the overlay in and the view out while rotating,
 * moving and scaling the overlay toward the target. animateCollapse returns the overlay to no
 * rotation, no offset and scale 1. The animating flag, set by the animation listener, rejects a
 * new transition while one runs.
 */
package com.elderix.sdk.ui.display;

import android.app.Activity;
import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class TextureSwitchAnimator {

  public interface LayoutProvider {
    boolean canAnimate();
    RelativeLayout createOverlay(ViewGroup parent, TextureView targetView, Position pos);
  }

  public interface TransitionListener {
    void onStart();
    void onEnd();
  }

  public static class Position {

    public int left = 0;
    public int top = 0;
  }

  private static int animDuration = 800;

  // start rotation, location and size
  private static float startRotation = 0;
  private static float startX = 0;
  private static float startY = 0;
  private static float startScaleX = 1;
  private static float startScaleY = 1;

  public static float minRotation = -90;
  public static float maxRotation = 90;

  private LayoutProvider activityMonitor = null;
  private TextureView textureView = null;
  private RelativeLayout overlayLayout = null;

  // destination location and size
  private int width = 0;
  private int height = 0;
  private int centerX = 0;
  private int centerY = 0;
  private int viewX = 0;
  private int viewY = 0;
  private int centerScreenX = 0;
  private int centerScreenY = 0;
  private float offsetX = 0;
  private float offsetY = 0;
  private float scaleX = 0;
  private float scaleY = 0;

  private ViewGroup contentContainer = null;
  private boolean animating = false;

  /**
   * w and h define the destination area; the content container is found only when ctx is an
   * Activity.
   */
  public TextureSwitchAnimator(Context ctx, TextureView targetView, int w, int h) {

    // destination view
    textureView = targetView;
    setViewSize(w, h);
    findContentContainer(ctx);
  }

  public void refreshLocation() {
    int[] current = getScreenLocation();

    if (current != null) {
      computeLayout(current);
    }
  }

  /**
   * Refreshes the view's screen position first so the offsets match the current layout. The
   * overlay is created on the first call and reused afterwards; without a content container or an
   * overlay from the provider, nothing animates.
   */
  public void animateExpand(float targetRotation, Interpolator interplator, final TransitionListener listener) {
    if (textureView == null || activityMonitor == null || animating) {
      return;
    }

    refreshLocation();

    if (overlayLayout == null) {

      if (contentContainer != null) {
        Position pos = new Position();
        pos.left = viewX;
        pos.top = viewY;
        overlayLayout = activityMonitor.createOverlay(contentContainer, textureView, pos);
      }

      if (overlayLayout == null) {
        return;
      }
    }

    if (!activityMonitor.canAnimate()) {
      return;
    }

    // set visibility
    ViewPropertyAnimator.animate(overlayLayout).setDuration(animDuration + 200).alpha(1);

    // The overlay fades in over 1000 ms while the view fades out over 800 ms, the same time as the
    // movement.
    ViewPropertyAnimator.animate(textureView).setDuration(animDuration).alpha(0);

    startAnimation(overlayLayout, animDuration, targetRotation, offsetX, offsetY, scaleX, scaleY, interplator, listener);
  }

  /**
   * Needs an overlay from an earlier expand. The view fades back in over 1000 ms while the overlay
   * fades out and returns to its starting transform.
   */
  public void animateCollapse(Interpolator interpolator, final TransitionListener listener) {
    if (textureView == null || overlayLayout == null || animating) {
      return;
    }

    // set visibility
    ViewPropertyAnimator.animate(textureView).setDuration(animDuration + 200).alpha(1);

    // animate
    ViewPropertyAnimator.animate(overlayLayout).setDuration(animDuration).alpha(0);

    // rotate
    startAnimation(overlayLayout, animDuration, startRotation, startX, startY, startScaleX, startScaleY, interpolator, listener);

  }

  /**
   * The listener passed in hears onStart and onEnd. animating stays true from start to end, which
   * makes both public animate methods return early in the meantime.
   */
  private void startAnimation(View targetView, int duration, float rotation, float tx, float ty, float sx, float sy, Interpolator interpolator,
                              final TransitionListener listener) {

    ViewPropertyAnimator.animate(targetView)
      .setDuration(duration)
      .setInterpolator(interpolator)
      .rotation(rotation)
      .translationX(tx)
      .translationY(ty)
      .scaleX(sx)
      .scaleY(sy)
      .setListener(new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animator) {
          animating = true;

          if (listener != null) {
            listener.onStart();
          }
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {

          if (listener != null) {
            listener.onEnd();
          }
          animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }
      });
  }

  /**
   * Clears animations and drops references; afterwards both animate methods return at their null
   * checks.
   */
  public void release() {
    contentContainer = null;

    if (textureView != null) {
      textureView.clearAnimation();
      textureView = null;
    }

    if (overlayLayout != null) {
      overlayLayout.clearAnimation();
      overlayLayout = null;
    }
  }

  /**
   * Uses the first child of the activity's content view, the root layout, when it is a ViewGroup;
   * otherwise contentContainer stays null.
   */
  private void findContentContainer(Context ctx) {
    if (ctx != null && ctx instanceof Activity) {
      Activity a = (Activity)ctx;
      View content = a.findViewById(android.R.id.content);
      if (content != null && content instanceof ViewGroup) {
        ViewGroup contentGroup = (ViewGroup)content;
        if (contentGroup.getChildCount() > 0 &&
          contentGroup.getChildAt(0) instanceof ViewGroup) {

          contentContainer = (ViewGroup)((ViewGroup)a.findViewById(android.R.id.content)).getChildAt(0);
        }
      }
    }
  }

  private void setViewSize(int w, int h) {
    // destination view
    width = w;
    height = h;
    centerX = width / 2;
    centerY = height / 2;
  }

  private int[] getScreenLocation() {
    if (textureView == null) {
      return null;
    } else {
      int[] location = new int[2];
      textureView.getLocationOnScreen(location);
      return location;
    }
  }

  /**
   * The offsets move the view's center onto the destination center. The scales swap width and
   * height, so that after a quarter turn the view spans h across its width and w across its
   * height. For w 1080 and h 1920, a view at 0,300 sized 1080 by 608 gives offsets 0 and 356 and
   * scales of about 1.78 each.
   */
  private void computeLayout(int[] loc) {
    // view location
    int x = loc[0];
    int y = loc[1];
    viewX = x;
    viewY = y;

    // center of target view
    centerScreenX = x + textureView.getWidth() / 2;
    centerScreenY = y + textureView.getHeight() / 2;

    offsetX = centerX - centerScreenX;
    offsetY = centerY - centerScreenY;
    scaleX = (float)height / (float)textureView.getWidth();
    scaleY = (float)width / (float)textureView.getHeight();
  }

  public void setActivityMonitor(LayoutProvider listener) {
    activityMonitor = listener;
  }
}
