/*
 * Moves a view along one axis through a list of offsets, at a constant speed over the whole path.
 * The constructor sums the segment lengths into segmentEnds. On each frame, applyTransformation
 * turns interpolated time into a distance, moves index forward to the segment that holds it, and
 * translates a Camera by the offset reached. index is kept between frames, and initialize must run
 * first to create the camera.
 */
package cn.com.qualezo.sdk.show.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SlideAnimation extends Animation
{
  private Camera camera;
  private Orientation2 orientation;
  private int[] points;
  private int index = 0;
  private int totalDistance = 0;
  private float progress = 0.0F;
  private float value = 0.0F;

  // Cumulative distance travelled at the end of each segment
  private int[] segmentEnds = null;

  public SlideAnimation(Orientation2 direction, int[] aPoints) throws Exception
  {
    this.orientation = direction;
    this.points = aPoints;
    if ((aPoints == null) || (aPoints.length == 0))
      throw new Exception("aPoints不能为空");
    this.totalDistance = 0;
    this.progress = 0.0F;
    this.segmentEnds = new int[aPoints.length];
    for (int point = 0; point < aPoints.length - 1; ++point)
    {
      // Example: the points 400, -60, 50, -40, 30, 0 give segmentEnds of 0, 460, 570, 660, 730,
      // 760 and a totalDistance of 760.
      this.totalDistance += Math.abs(aPoints[point] - aPoints[(point + 1)]);
      this.segmentEnds[(point + 1)] = this.totalDistance;
    }

    this.value = aPoints[0];
  }

  protected void applyTransformation(float interpolatedTime, Transformation t)
  {
    super.applyTransformation(interpolatedTime, t);
    Camera camera = this.camera;
    this.progress = (this.totalDistance * interpolatedTime);
    if (this.index > this.points.length - 1)
      return;
    // Because segmentEnds[0] is 0, the first frame always moves index to at least 1. At full
    // progress, index moves past the last point and the method returns without setting the matrix.
    while (this.progress >= this.segmentEnds[this.index])
    {
      this.index += 1;
      if (this.index > this.points.length - 1)
        return;
    }

    int sign = this.points[(this.index - 1)] > this.points[this.index] ? -1 : 1;

    Matrix matrix = t.getMatrix();
    camera.save();

    float absDistance = this.totalDistance * interpolatedTime - this.segmentEnds[(this.index - 1)];
    // Using the example above at time 0.5: progress 380 falls in segment 1, sign is -1, and value
    // is 400 - 380 = 20.
    this.value = (this.points[(this.index - 1)] + sign * absDistance);

    switch (this.orientation)
    {
    case EHorizontal:
      camera.translate(this.value, 0.0F, 0.0F);
      break;
    case EVertical:
      camera.translate(0.0F, -this.value, 0.0F);
    }

    camera.getMatrix(matrix);
    camera.restore();
  }

  public void initialize(int width, int height, int parentWidth, int parentHeight)
  {
    super.initialize(width, height, parentWidth, parentHeight);
    this.camera = new Camera();
  }
}
