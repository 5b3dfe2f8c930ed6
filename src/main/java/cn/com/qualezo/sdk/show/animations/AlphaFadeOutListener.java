/*
 * Ends the second stage of the alpha pulse: when the fade from 0.8 to 0.2 finishes, it reaches the
 * animator through the runnable that started it and triggers the restore step.
 */
package cn.com.qualezo.sdk.show.animations;

import android.view.animation.Animation;

class AlphaFadeOutListener
  implements Animation.AnimationListener
{
  final AlphaFadeOutRunnable runnable;

  AlphaFadeOutListener(AlphaFadeOutRunnable runnable)
  {
    this.runnable = runnable;
  }

  public void onAnimationEnd(Animation animation)
  {
    this.runnable.animator.onFadeOutEnd();
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
  }
}
