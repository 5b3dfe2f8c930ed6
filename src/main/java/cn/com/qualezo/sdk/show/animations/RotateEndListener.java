/*
 * Carries the view and pivot of the first 3D turn. When that turn ends, it posts
 * RotateBackRunnable to the view, so the return turn starts after this callback returns and uses
 * the same pivot.
 */
package cn.com.qualezo.sdk.show.animations;

import android.view.View;
import android.view.animation.Animation;

final class RotateEndListener
  implements Animation.AnimationListener
{
  final View view;
  final float pivotY;
  final float pivotX;

  RotateEndListener(View adView, float centerX, float centerY)
  {
    this.view = adView;
    this.pivotX = centerX;
    this.pivotY = centerY;
  }

  public void onAnimationEnd(Animation animation)
  {
    this.view.post(new RotateBackRunnable(this));
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
  }
}
