/*
 * Draws a round compass badge: a translucent grey disc, a ring with a wedge cut out for the field
 * of view, a small wedge pointing at a central hub, and a white dot at the top. Every radius and
 * position is a fixed fraction of the side passed to the constructor and is computed once, so
 * drawing assumes a square of that side. setX turns the cut-out wedge by a number of degrees and
 * setHighlighted switches the ring between solid and faint white; both only store state, so the
 * caller must invalidate to redraw.
 */
package com.elderix.sdk.ui.view.panoramic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

public class CompassView extends View {
   public CompassView(Context context, float fov, int size) {
      super(context);

      this.size = size;
      this.fov = fov;
      this.fov2 = this.fov / 2;

      this.centerX = this.size / 2;
      this.centerY = this.size / 2;
      this.backgroundRadius = this.size / 2;
      // Radii scale with size: for a 120 px side the outer radius is 46 px and the inner one 36
      // px, which leaves a 10 px band.
      this.outerRadius = 0.76666665f * size / 2;
      this.innerRadius = 0.6f * size / 2;
      this.hubRadius = 0.083333336f * size;
      this.markerRadius = 0.16666667f * size;
      this.arcTop = 0.11666667f * size;
      this.dotRadius = 0.075f * size / 2;

      this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.paint.setStrokeWidth(1);
      this.path = new Path();

      // Canvas angles start at three o'clock and grow clockwise, so -90 centres the wedge at
      // twelve o'clock.
      this.startAngle = -90;
      this.dotcurrentX = this.centerX;
      // The marker circle's centre sits one marker radius above the hub, so a wedge drawn at its
      // bottom points down at the hub.
      this.dotcurrentY = this.centerY - this.markerRadius;
      this.dotX = this.centerX;
      this.dotY = this.arcTop + 0.05f * size;
      this.outerRect = new RectF(this.centerX - this.outerRadius, this.centerY - this.outerRadius,
            this.centerX + this.outerRadius, this.centerY + this.outerRadius);
      this.innerRect = new RectF(this.centerX - this.innerRadius, this.centerY - this.innerRadius,
            this.centerX + this.innerRadius, this.centerY + this.innerRadius);
      this.markerRect = new RectF(this.dotcurrentX - this.markerRadius, this.dotcurrentY - this.markerRadius,
            this.dotcurrentX + this.markerRadius, this.dotcurrentY + this.markerRadius);
   }

   @Override
   public void setX(float x) {
      this.x = x;
   }

   public void setHighlighted(boolean h) {
      this.highlighted = h;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setARGB(125, 63, 63, 63);
      canvas.drawCircle(this.centerX, this.centerY, this.backgroundRadius, this.paint);

      // Offscreen layer, so the CLEAR modes below cut holes only in shapes drawn inside this layer
      // and leave the grey disc whole.
      canvas.saveLayer(0, 0, this.size, this.size, null, Canvas.ALL_SAVE_FLAG);

      if (this.highlighted) this.paint.setColor(Color.WHITE);
      else this.paint.setARGB(76, 251, 251, 251);

      // pac-man mouth
      this.path.reset();
      this.path.moveTo(this.centerX, this.arcTop);
      // The sweep fov - 360 is negative, so the arc runs the other way and covers everything
      // except the wedge; with fov 65 and x 0 it starts at -122.5 and ends at -417.5, which is
      // -57.5.
      this.path.addArc(this.outerRect, this.startAngle - this.fov2 + this.x, this.fov + (-360));
      this.path.close();
      canvas.drawPath(this.path, this.paint);
      this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      // The same start angle with a positive sweep erases the wedge itself, down to the centre.
      canvas.drawArc(this.outerRect, this.startAngle - this.fov2 + this.x, this.fov, true, this.paint);

      // mask for circle dot for current position
      this.path.reset();
      this.path.moveTo(this.centerX, this.arcTop);
      this.path.addArc(this.innerRect, this.startAngle - this.fov2 + this.x, this.fov + (-360));
      this.path.close();
      // The paint still clears here, so this erases the inner disc outside the wedge and leaves a
      // band between the inner and outer radius.
      canvas.drawPath(this.path, this.paint);

      // opening for circle dot of current position
      this.paint.setXfermode(null);
      // Sweeping from 115 back to 65 degrees gives a 50 degree wedge whose tip is the marker
      // centre and whose arc reaches down to the hub.
      canvas.drawArc(this.markerRect, 115, -50, true, this.paint);
      this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      // Clearing first gives the hub exactly the ring colour instead of stacking it on the
      // translucent shapes already in the layer.
      canvas.drawCircle(this.centerX, this.centerY, this.hubRadius, this.paint);

      this.paint.setXfermode(null);
      canvas.drawCircle(this.centerX, this.centerY, this.hubRadius, this.paint);
      this.paint.setColor(Color.WHITE);
      // The dot ignores x, so it stays at twelve o'clock while the wedge turns.
      canvas.drawCircle(this.dotX, this.dotY, this.dotRadius, this.paint);
   }

   private float fov;
   /**
    * Half the field of view, used on both sides of the rotation to centre the wedge.
    */
   private float fov2;
   private float x = 0;
   private float startAngle;
   private float centerX, centerY;

   private float backgroundRadius, outerRadius, innerRadius, hubRadius, markerRadius, arcTop, dotRadius;
   private float dotcurrentX, dotcurrentY, dotX, dotY;
   private Paint paint = null;
   private Path path = null;
   private RectF outerRect, innerRect, markerRect;

   private int size = 0;
   private boolean highlighted = false;
}
