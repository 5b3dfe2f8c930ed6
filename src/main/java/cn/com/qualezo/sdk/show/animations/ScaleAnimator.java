/*
 * Runs a three-stage scale pulse on one view about its center: it grows from 0 to 1.4, shrinks to
 * 0.8, then settles at 1.0, taking 1500 ms in all. playScale starts the first stage, and listeners
 * and posted runnables call back through onEnlargeEnd and onShrinkEnd to start each next stage.
 */
package cn.com.qualezo.sdk.show.animations;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;

public class ScaleAnimator
{
  View view;

  public ScaleAnimator(View adView)
  {
    this.view = adView;
  }

  final void onEnlargeEnd()
  {
    this.view.post(new ScaleShrinkRunnable(this));
  }

  final void onShrinkEnd()
  {
    this.view.post(new ScaleRestoreRunnable(this));
  }

  public void playScale()
  {
    // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5 places the pivot at the view's center.
    ScaleAnimation scaleAnimation = new ScaleAnimation(0.0F, 1.4F, 0.0F, 1.4F, 1, 0.5F, 1, 0.5F);
    scaleAnimation.setDuration(700L);
    scaleAnimation.setFillAfter(true);
    scaleAnimation.setInterpolator(new AccelerateInterpolator());
    scaleAnimation.setAnimationListener(new ScaleEnlargeListener(this));
    this.view.startAnimation(scaleAnimation);
  }
}
