/*
 * Ends the first stage of the alpha pulse: when the fade from 0 to 0.8 finishes, it hands control
 * back to the animator, which then posts the fade-out step.
 */
package cn.com.qualezo.sdk.show.animations;

import android.view.animation.Animation;

class AlphaFadeInListener
  implements Animation.AnimationListener
{
  final AlphaAnimator animator;

  AlphaFadeInListener(AlphaAnimator animator)
  {
    this.animator = animator;
  }

  public void onAnimationEnd(Animation animation)
  {
    this.animator.onFadeInEnd();
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
  }
}
