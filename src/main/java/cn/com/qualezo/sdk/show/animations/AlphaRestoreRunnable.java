/*
 * Final alpha stage: brings the view from 0.2 back to full opacity in 300 ms.
 */
package cn.com.qualezo.sdk.show.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

class AlphaRestoreRunnable
  implements Runnable
{
  final AlphaAnimator animator;

  AlphaRestoreRunnable(AlphaAnimator animator)
  {
    this.animator = animator;
  }

  public void run()
  {
    AlphaAnimation alphaAnimation = new AlphaAnimation(0.2F, 1.0F);
    alphaAnimation.setDuration(300L);
    alphaAnimation.setFillAfter(true);
    // No listener is set, so the chain stops here, and fill-after keeps the view fully opaque.
    alphaAnimation.setInterpolator(new AccelerateInterpolator());
    this.animator.view.startAnimation(alphaAnimation);
  }
}
