/*
 * Rotates a view about its vertical axis around a given pivot while moving it along the camera's
 * depth axis. On each frame, applyTransformation builds a matrix from a Camera that initialize
 * creates, so initialize must run before the first frame.
 */
package cn.com.qualezo.sdk.show.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation
{
  private final float fromDegrees;
  private final float toDegrees;
  private final boolean reverse;
  private final float centerX;
  private final float centerY;
  private final float depth;
  private Camera camera;

  public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse)
  {
    this.fromDegrees = fromDegrees;
    this.toDegrees = toDegrees;
    this.centerX = centerX;
    this.centerY = centerY;
    this.depth = depth;
    this.reverse = reverse;
  }

  protected void applyTransformation(float interpolatedTime, Transformation t)
  {
    float fromDegrees = this.fromDegrees;
    // Degrees change linearly with interpolated time; for a turn from 0 to 90 degrees, time 0.5
    // gives 45.
    float degrees = fromDegrees + (this.toDegrees - fromDegrees) * interpolatedTime;

    float centerX = this.centerX;
    float centerY = this.centerY;
    Camera camera = this.camera;

    Matrix matrix = t.getMatrix();

    camera.save();
    // With reverse set, the view moves away as time runs (depth 310 at time 0.5 gives 155);
    // otherwise it starts at full depth and comes back to 0.
    if (this.reverse)
      camera.translate(0.0F, 0.0F, this.depth * interpolatedTime);
    else
      camera.translate(0.0F, 0.0F, this.depth * (1.0F - interpolatedTime));
    camera.rotateY(degrees);
    camera.getMatrix(matrix);
    camera.restore();

    // Moves the pivot to the origin before the camera matrix and back after it, so the rotation
    // happens about centerX and centerY rather than the top-left corner.
    matrix.preTranslate(-centerX, -centerY);
    matrix.postTranslate(centerX, centerY);
  }

  public void initialize(int width, int height, int parentWidth, int parentHeight)
  {
    super.initialize(width, height, parentWidth, parentHeight);
    this.camera = new Camera();
  }
}
