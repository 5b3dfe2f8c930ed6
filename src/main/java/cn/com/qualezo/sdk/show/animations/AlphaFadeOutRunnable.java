/*
 * Runs the second stage of the alpha pulse from the view's message queue, fading the view from 0.8
 * to 0.2 over 500 ms.
 */
package cn.com.qualezo.sdk.show.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

class AlphaFadeOutRunnable
  implements Runnable
{
  final AlphaAnimator animator;

  AlphaFadeOutRunnable(AlphaAnimator animator)
  {
    this.animator = animator;
  }

  public void run()
  {
    // Starts at 0.8, where the fill-after of the first stage left the view, so there is no visible
    // jump between stages.
    AlphaAnimation alphaAnimation = new AlphaAnimation(0.8F, 0.2F);
    alphaAnimation.setDuration(500L);
    alphaAnimation.setFillAfter(true);
    alphaAnimation.setInterpolator(new AccelerateInterpolator());
    alphaAnimation.setAnimationListener(new AlphaFadeOutListener(this));
    this.animator.view.startAnimation(alphaAnimation);
  }
}
