/*
 * Plays a timed intro animation on a view: a white "3 6 0" label is shown only inside an
 * elliptical ring. The ring slides and narrows as if turning, then swells and settles, then fades
 * out. start() records the start time and onDraw derives everything from elapsed time, calling
 * invalidate() after each frame so drawing continues until the fade ends. Phase lengths are fixed
 * in the constructor from the total duration, while sizes and the fade length come from setters
 * that must be called before start(). The listener is told once, when the main animation ends and
 * the fade begins.
 */
package com.elderix.sdk.ui.view.panoramic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class TransitionView extends View {

  public interface FinishListener {
    void onFinished();
  }

  // Dynamic variables
  private float textSize = 0, textStroke = 0, ringStroke = 0, shadowRadius = 0;

  private Paint paint = null;
  private Path ringPath = null;

  private int width, height, centerY;
  private int centerX;
  private int slideRange;
  /**
   * Base half-height of the ring, 22.5% of the view height; for an 800 px height this is 180.
   */
  private float radius = 0;
  private float shapeWidth;
  private float shapeHeight;
  private float shapeX;
  private float ringCenterY;
  private float angle;
  /**
   * Extra half-height added at the peak of the end swell, a quarter of radius; 45 for a radius of
   * 180.
   */
  private float ringGrow;
  private Rect textBounds = new Rect();

  private long startTime = 0;
  private long fadeStartTime = 0;
  private long totalDuration = 0;
  /**
   * Must be set before the fade begins, since the fade branch compares against it and divides by
   * it.
   */
  private long fadeDuration;
  private long expandStart;
  private long phaseUnit;
  private long phaseTwoEnd;
  private long phaseThreeEnd;
  private long remainingDuration;
  private long halfRemaining;
  private long elapsed;
  private boolean running = false;
  private FinishListener listener = null;

  /**
   * Applied to the label, the mask and the ring, so the whole layer fades together.
   */
  private int alpha = 255;
  private boolean fadingOut;
  private float fadeProgress = 0;

  public TransitionView(
          Context context,
          int width,
          int height,
          long totalDurationMS
  ) {
    super(context);

    this.width = width;
    this.height = height;

    this.centerX = this.width / 2;
    this.centerY = this.height / 2;

    // Horizontal travel of the ring, a quarter of the width; for a 1080 px width the ring centre
    // moves 540 to 270, back to 540, on to 810, and back to 540.
    this.slideRange = this.centerX / 2;

    this.ringCenterY = this.centerY;

    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.ringPath = new Path();
    this.radius = this.height * 0.225f;

    ringGrow = radius / 0.8f * 0.2f;

    this.totalDuration = totalDurationMS;
    // Splits the total into four equal slide phases over the first 80% and one expand phase over
    // the rest; for 2000 ms the slide phases end at 400, 800, 1200 and 1600, and the swell takes
    // 200 ms up and 200 ms down.
    this.expandStart = (long) ((float) this.totalDuration * 0.8f);
    this.phaseUnit = this.expandStart / 4;
    this.phaseTwoEnd = this.phaseUnit * 2;
    this.phaseThreeEnd = this.phaseUnit * 3;
    this.remainingDuration = this.totalDuration - this.expandStart;
    this.halfRemaining = this.remainingDuration / 2;
  }

  public void setListener(FinishListener listener) {
    this.listener = listener;
  }

  public void setTextStroke(int stroke) {
    this.textStroke = stroke;
  }

  public void setTextSize(int textSize) {
    this.textSize = textSize;
  }

  public void setRingStroke(int ringStroke) {
    this.ringStroke = ringStroke;
  }

  public void setFadeDuration(long fadeDurationMS) {
    this.fadeDuration = fadeDurationMS;
  }

  public void setShadowRadius(int shadowRadius) {
    this.shadowRadius = shadowRadius;
  }

  /**
   * A second start() while running is ignored; alpha and the fade flag are reset so the view can
   * be restarted after a finished fade.
   */
  public void start() {
    if (this.running)
      return;

    this.alpha = 255;
    this.fadingOut = false;
    // A hardware layer is set so the per-frame saveLayer and CLEAR compositing run on the GPU.
    this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    this.startTime = System.currentTimeMillis();
    this.running = true;

    this.setVisibility(View.VISIBLE);

    this.invalidate();
  }

  public void stop() {
    if (!this.running)
      return;

    this.startTime = 0;
    this.running = false;

    this.setVisibility(View.GONE);
  }

  public void clearListener() {
    this.listener = null;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (!this.running)
      return;

    // Wall-clock time is used, so a change to the system clock during the animation shifts every
    // phase.
    this.elapsed = System.currentTimeMillis() - startTime;

    // Is time to fade?
    if (this.elapsed > this.totalDuration && !this.fadingOut) {
      // The flag makes this block run once, so the listener fires once per run even though onDraw
      // keeps running during the fade.
      this.fadingOut = true;
      this.fadeStartTime = System.currentTimeMillis();
      if (this.listener != null)
        this.listener.onFinished();
    }
    this.shapeX = centerX;
    this.shapeHeight = radius;

    if (!this.fadingOut) {
      // First slide phase: the ring moves left by up to slideRange while the turn angle goes from
      // 0 to 30 degrees, so its half-width shrinks to cos 30, about 0.87 of its height.
      if (0 <= this.elapsed && this.elapsed < phaseUnit) {
        shapeX -= slideRange * ((float) elapsed / phaseUnit);
        angle = 30f * ((float) elapsed / phaseUnit);
        shapeWidth = radius * (float) Math.cos(Math.toRadians(angle));
      } else if (phaseUnit <= this.elapsed && this.elapsed < phaseTwoEnd) {
        // Second phase starts at slideRange, which equals centerX minus slideRange and so picks up
        // where the first phase ended; it moves back to centre as the angle returns to 0.
        shapeX = slideRange + slideRange * ((float) (elapsed - phaseUnit) / phaseUnit);
        angle = 30f * (1 - (float) (elapsed - phaseUnit) / phaseUnit);
        shapeWidth = radius * (float) Math.cos(Math.toRadians(angle));
      } else if (phaseTwoEnd <= this.elapsed && this.elapsed < phaseThreeEnd) {
        // Third and fourth phases mirror the first two on the right side of centre.
        shapeX += slideRange * ((float) (elapsed - phaseTwoEnd) / phaseUnit);
        angle = 30f * ((float) (elapsed - phaseTwoEnd) / phaseUnit);
        shapeWidth = radius * (float) Math.cos(Math.toRadians(angle));
      } else if (phaseThreeEnd <= this.elapsed && this.elapsed < expandStart) {
        shapeX = shapeX + slideRange - slideRange * ((float) (elapsed - phaseThreeEnd) / phaseUnit);
        angle = 30f * (1 - (float) (elapsed - phaseThreeEnd) / phaseUnit);
        shapeWidth = radius * (float) Math.cos(Math.toRadians(angle));
      } else {
        // For transition end
        if (this.expandStart <= this.elapsed && this.elapsed < expandStart + halfRemaining) {
          // Swell: the ring stays circular while its half-height rises linearly from radius to
          // radius plus ringGrow over halfRemaining; with a 200 ms half at 1700 ms it is 180 + 0.5
          // * 45 = 202.5.
          shapeHeight += (float) (this.elapsed - expandStart) / halfRemaining * ringGrow;
          shapeWidth = shapeHeight;
        } else {
          // Shrinks back from radius plus ringGrow to radius over the second half of the remaining
          // time.
          shapeHeight = shapeHeight + ringGrow - (float) (this.elapsed - expandStart - halfRemaining) / halfRemaining * ringGrow;
          shapeWidth = shapeHeight;
        }
      }
    } else {
      // For fade out
      shapeWidth = shapeHeight;
      // From here elapsed counts from the fade start, not from the animation start.
      elapsed = System.currentTimeMillis() - fadeStartTime;
      if (elapsed > this.fadeDuration) {
        running = false;
        // The fade ends without calling stop(), but running is cleared, so start() can run again.
        this.setVisibility(View.GONE);
        return;
      } else {
        // Alpha falls linearly; halfway through the fade it is 255 - 127 = 128.
        fadeProgress = (float) elapsed / (float) fadeDuration;
        alpha = 255 - (int) (fadeProgress * 255);
      }
    }

    // Drawing into a full-size offscreen layer keeps the CLEAR mask from erasing anything outside
    // this view's own drawing.
    canvas.saveLayer(
            0, 0, width, height,
            null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG
    );

    drawLabel(canvas, textBounds, paint, "3 6 0", centerX, centerY, alpha, shadowRadius, textStroke, textSize);
    // The mask must come after the label and before the ring, so it erases only the label and the
    // ring stroke stays whole.
    drawRingMask(canvas, paint, ringPath, shapeX, ringCenterY, shapeHeight, shapeWidth, width, height, alpha);
    drawRing(canvas, paint, ringPath, shapeX, ringCenterY, shapeHeight, shapeWidth, alpha, shadowRadius, ringStroke);
    canvas.restore();

    // Requests the next frame; drawing repeats until the fade ends or stop() is called.
    invalidate();
  }

  // for three six zero text
  private void drawLabel(Canvas canvas, Rect bounds, Paint paint, String text, int centerX, int centerY,
                         int alpha, float shadowRadius, float textStroke, float textSize) {
    canvas.getClipBounds(bounds);

    paint.setARGB(alpha, 255, 255, 255);
    paint.setShadowLayer(shadowRadius, 0.0f, 0.0f, Color.WHITE);
    paint.setStrokeWidth(textStroke);
    paint.setTextSize(textSize);
    paint.setStyle(Paint.Style.FILL);
    paint.setTextAlign(Paint.Align.LEFT);
    // These bounds are relative to the text origin, so subtracting left and bottom below centres
    // the drawn glyphs on the given point.
    paint.getTextBounds(text, 0, text.length(), bounds);

    canvas.drawText(
            text,
            centerX - ((float) bounds.width() / 2.0F) - (float) bounds.left,
            centerY + ((float) bounds.height() / 2.0F) - (float) bounds.bottom,
            paint
    );
  }

  // for drawing mask
  private void drawRingMask(Canvas canvas, Paint paint, Path path, float centerX, float centreY, float height, float width, float maxWidth, float maxHeight, int alpha) {
    // Two filled regions, one right and one left of the ring centre, each run from the screen edge
    // to the ring's half-ellipse; together they cover everything outside the ellipse.
    paint.setARGB(alpha, 255, 255, 255);
    paint.setStyle(Paint.Style.FILL);
    path.reset();
    path.moveTo(centerX, 0f);
    path.lineTo(centerX, centreY - height);
    // Sweeping +180 from the top passes through the right side of the ellipse to its bottom, where
    // the next line continues down to the bottom edge.
    path.addArc(
            new RectF(centerX - width, centreY - height, centerX + width, centreY + height),
            -90,
            180
    );
    path.lineTo(centerX, maxHeight);
    path.lineTo(maxWidth, maxHeight);
    path.lineTo(maxWidth, 0.0F);
    path.lineTo(centerX, 0.0F);
    path.close();
    // CLEAR makes the fill erase the layer's pixels instead of painting, so only the label inside
    // the ellipse survives.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    canvas.drawPath(path, paint);

    path.reset();
    path.moveTo(centerX, 0f);
    path.lineTo(centerX, centreY - height);
    // A sweep of -180 goes counter-clockwise through the left side, mirroring the first region.
    path.addArc(
            new RectF(centerX - width, centreY - height, centerX + width, centreY + height),
            -90,
            -180
    );
    path.lineTo(centerX, maxHeight);
    path.lineTo(0.0F, maxHeight);
    path.lineTo(0.0F, 0.0F);
    path.lineTo(centerX, 0.0F);
    path.close();
    canvas.drawPath(path, paint);

    // The paint is shared, so the transfer mode is removed here or the ring stroke would also
    // erase.
    paint.setXfermode(null);
  }

  // for drawing ring
  private void drawRing(Canvas canvas, Paint paint, Path path, float centerX, float centreY, float height, float width, int alpha, float shadowRadius, float stroke) {
    // Style, stroke width and shadow are set again because the same paint was reconfigured by the
    // label and mask steps.
    paint.setARGB(alpha, 255, 255, 255);
    paint.setStrokeWidth(stroke);
    paint.setShadowLayer(shadowRadius, 0.0f, 0.0f, Color.WHITE);

    paint.setStyle(Paint.Style.STROKE);
    path.reset();
    path.moveTo(centerX, centreY - height);
    // Half-width and half-height differ during the slide phases, so the ring is drawn as an
    // ellipse that looks turned.
    path.addArc(
            new RectF(centerX - width, centreY - height, centerX + width, centreY + height),
            -90,
            360
    );
    path.close();
    canvas.drawPath(path, paint);
  }
}
