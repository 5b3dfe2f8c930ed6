/*
 * Runs the second stage of the scale pulse from the view's message queue, shrinking the view from
 * 1.4 to 0.8 over 500 ms.
 */
package cn.com.qualezo.sdk.show.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;

class ScaleShrinkRunnable
  implements Runnable
{
  final ScaleAnimator animator;

  ScaleShrinkRunnable(ScaleAnimator animator)
  {
    this.animator = animator;
  }

  public void run()
  {
    // Starts at 1.4, where the fill-after of the first stage left the view, so there is no jump
    // between stages.
    ScaleAnimation scaleAnimation = new ScaleAnimation(1.4F, 0.8F, 1.4F, 0.8F, 1, 0.5F, 1, 0.5F);
    scaleAnimation.setDuration(500L);
    scaleAnimation.setFillAfter(true);
    scaleAnimation.setInterpolator(new AccelerateInterpolator());
    scaleAnimation.setAnimationListener(new ScaleShrinkListener(this));
    this.animator.view.startAnimation(scaleAnimation);
  }
}
