/*
 * An ImageView used as a plain filled bar: it paints its whole bounds light gray (RGB 217,217,217)
 * with fill plus a 2-pixel stroke.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LineView extends ImageView {
      Paint         mPaint    = new Paint();
     
      public LineView(Context context, AttributeSet attrs)
      {
            super(context, attrs);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);//充满（填充+描边）
            mPaint.setStrokeWidth(2); 
            mPaint.setColor(Color.rgb(217, 217, 217));
            
      }
     
      @Override
      protected void onDraw(Canvas canvas)
      {
            // super.onDraw is skipped, so any drawable set on the view never appears; only this
            // rectangle does.
            RectF rect = new RectF(0,0,getWidth(),getHeight());
            canvas.drawRect(rect, mPaint);
      }
}
