/*
 * Draws a 240-degree gauge: a background arc track with round ends, a filled arc for the progress
 * percentage, and a dot at the progress tip. init sizes everything from the cynoto_arc_size
 * dimension and precomputes the centre, radius and end points. setProgress moves the tip dot and
 * redraws, and onDraw paints track, caps, fill and dot in order.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import zentaria.hi.wifi.R;

public class ArcView extends View{
    //线条颜色
    int lineColor = Color.WHITE;
    //线条底色
    int bgColor = Color.parseColor("#0476b8");
    //进度百分比
    float progress = 0;
    //起始角度
    float startAngle = 150f;
    //实际绘制的扇形所占角度
    float sweepAngle = 240f;
    //线条宽度
    float lineWidth=30;
    
    RectF area;
    //起始圆心坐标
    float startX;
    //起始圆心坐标
    float startY;
    //终点圆心坐标
    float endX;
    //终点圆心坐标
    float endY;
    //浮动圆心坐标
    float floatX;
    //浮动圆心坐标
    float floatY;
    //绘制圆心坐标
    float pointX;
    //绘制圆心坐标
    float pointY;
    //绘制半径
    float radius;
    
    /**
     * The stroke is centred on the arc's rectangle, so insetting by half the line width keeps the
     * 30-pixel stroke inside the view.
     */
    float left = lineWidth/2;
    float top = lineWidth/2;
    float right = 500;
    float bottom = 500;
  Context mContext;
  Paint bgPaint;
   Paint linePaint;
   Paint startPaint;
   Paint endPaint;
    /**PI*/
    static final float Pi=3.1415925F;
    public ArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    public ArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcView(Context context) {
        this(context, null);
    }

    public void init(Context context){
        this.mContext = context;
        
        // Field initialisers have already set left and top to 15, so a size of 300 gives a
        // rectangle from 15 to 285 and a radius of 135.
        float size = mContext.getResources().getDimension(R.dimen.cynoto_arc_size);
        
        right = size - left;
        bottom = size - top;
        
        area = new RectF(left,top,right,bottom);
        pointX=(left+right)/2;
        pointY=(top+bottom)/2;
        radius=(right-left)/2;
        // On the canvas, 0 degrees points right and angles grow clockwise with y downward, so the
        // start at 150 degrees lies at centre minus r·cos30 horizontally and centre plus r·sin30
        // vertically; the end at 150+240=390, i.e. 30 degrees, mirrors it to the right.
        startX=floatX= (float)(pointX-radius*Math.cos(30*Pi/180));
        startY=endY=floatY= (float)(pointY+radius*Math.sin(30*Pi/180));
        endX=(float)(pointX+radius*Math.cos(30*Pi/180));
        linePaint = new Paint();
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);
        //画笔风格
        linePaint.setStyle(Paint.Style.STROKE);
        //抗锯齿
        linePaint.setAntiAlias(true);
        
        //背景颜色
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(lineWidth);
        
        startPaint = new Paint();
        startPaint.setColor(lineColor);
        startPaint.setAntiAlias(true);
        
        endPaint = new Paint();
        endPaint.setColor(bgColor);
        endPaint.setAntiAlias(true);
    }
    
    /** 
     * 设置百分比 
     * @param percent 
     */  
    public void setProgress(float percent){
        progress = percent;
        // Converts the canvas angle 150+240·p/100 into a standard counter-clockwise angle, 360
        // minus it; p=0 gives 210 degrees, the start point, and p=100 gives -30 degrees, the end
        // point. Percent is used as given, without clamping.
        float doubleAngle = (360 - progress/100 * sweepAngle - startAngle) * 2 * Pi / 360;
        floatX = (float) (pointX + radius * Math.cos(doubleAngle));
        floatY = (float) (pointY - radius * Math.sin(doubleAngle));
        invalidate();
    }
    
    @Override  
    protected void onDraw(Canvas canvas) {  
        // Default stroke ends are flat, so filled circles of half the line width round off the
        // track; the end cap uses the track colour, and the tip dot drawn last covers it at 100
        // percent.
        canvas.drawArc(area, startAngle, sweepAngle, false, bgPaint); 
        canvas.drawCircle(startX,startY,lineWidth/2,startPaint);
        canvas.drawCircle(endX,endY,lineWidth/2,endPaint);
        canvas.drawArc(area, startAngle, sweepAngle * progress / 100, false, linePaint);
        canvas.drawCircle(floatX,floatY,lineWidth/2,startPaint);
    }

    
}
