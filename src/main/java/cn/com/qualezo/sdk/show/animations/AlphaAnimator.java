/*
 * Runs a three-stage alpha pulse on one view: it fades in to 0.8, drops to 0.2, then settles at
 * full opacity, taking 1500 ms in all. playAlpha starts the first stage, and listeners and posted
 * runnables call back through onFadeInEnd and onFadeOutEnd to start each next stage on the shared
 * view.
 */
package cn.com.qualezo.sdk.show.animations;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

public class AlphaAnimator
{
  View view;

  public AlphaAnimator(View adView)
  {
    this.view = adView;
  }

  final void onFadeInEnd()
  {
    this.view.post(new AlphaFadeOutRunnable(this));
  }

  final void onFadeOutEnd()
  {
    this.view.post(new AlphaRestoreRunnable(this));
  }

  public void playAlpha()
  {
    AlphaAnimation scaleAnimation = new AlphaAnimation(0.0F, 0.8F);
    scaleAnimation.setDuration(700L);
    scaleAnimation.setFillAfter(true);
    scaleAnimation.setInterpolator(new AccelerateInterpolator());
    scaleAnimation.setAnimationListener(new AlphaFadeInListener(this));
    this.view.startAnimation(scaleAnimation);
  }
}
