/*
 * Ends the second stage of the scale pulse: when the shrink to 0.8 finishes, it reaches the
 * animator through the runnable that started it and triggers the restore step.
 */
package cn.com.qualezo.sdk.show.animations;

import android.view.animation.Animation;

class ScaleShrinkListener
  implements Animation.AnimationListener
{
  final ScaleShrinkRunnable runnable;

  ScaleShrinkListener(ScaleShrinkRunnable runnable)
  {
    this.runnable = runnable;
  }

  public void onAnimationEnd(Animation animation)
  {
    this.runnable.animator.onShrinkEnd();
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
  }
}
