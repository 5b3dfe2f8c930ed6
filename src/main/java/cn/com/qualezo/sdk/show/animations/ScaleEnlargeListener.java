/*
 * Ends the first stage of the scale pulse: when growth to 1.4 finishes, it calls the animator,
 * which posts the shrink step to the view.
 */
package cn.com.qualezo.sdk.show.animations;

import android.view.animation.Animation;

class ScaleEnlargeListener
  implements Animation.AnimationListener
{
  final ScaleAnimator animator;

  ScaleEnlargeListener(ScaleAnimator animator)
  {
    this.animator = animator;
  }

  public void onAnimationEnd(Animation animation)
  {
    this.animator.onEnlargeEnd();
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
  }
}
