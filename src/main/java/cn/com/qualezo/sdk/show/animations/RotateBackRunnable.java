/*
 * Second half of the 3D flip: turns the view from -90 to 0 degrees while its depth falls from 310
 * to 0, around the pivot that RotateEndListener saved.
 */
package cn.com.qualezo.sdk.show.animations;

import android.view.animation.DecelerateInterpolator;

class RotateBackRunnable
  implements Runnable
{
  final RotateEndListener listener;

  RotateBackRunnable(RotateEndListener listener)
  {
    this.listener = listener;
  }

  public void run()
  {
    float fromDegree = 90.0F;
    float toDegree = 0.0F;
    float depthZ = 310.0F;
    float duration = 750.0F;
    // Starting at -90 instead of 90 keeps the same turning direction, since both angles leave the
    // view edge-on.
    Rotate3dAnimation rotation = new Rotate3dAnimation(-fromDegree, toDegree, this.listener.pivotX, this.listener.pivotY, depthZ, false);
    rotation.setDuration((int)duration);
    rotation.setFillAfter(true);
    rotation.setInterpolator(new DecelerateInterpolator());
    this.listener.view.startAnimation(rotation);
  }
}
