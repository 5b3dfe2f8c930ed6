/*
 * Final scale stage: returns the view from 0.8 to its normal size in 300 ms, scaling about its
 * center.
 */
package cn.com.qualezo.sdk.show.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;

class ScaleRestoreRunnable
  implements Runnable
{
  final ScaleAnimator animator;

  ScaleRestoreRunnable(ScaleAnimator animator)
  {
    this.animator = animator;
  }

  public void run()
  {
    ScaleAnimation scaleAnimation = new ScaleAnimation(0.8F, 1.0F, 0.8F, 1.0F, 1, 0.5F, 1, 0.5F);
    scaleAnimation.setDuration(300L);
    scaleAnimation.setFillAfter(true);
    // No listener is set, so the chain ends here, and fill-after holds the scale at 1.0.
    scaleAnimation.setInterpolator(new AccelerateInterpolator());
    this.animator.view.startAnimation(scaleAnimation);
  }
}
