/*
 * Draws a corner badge: a filled shape in one of several styles, with a short text over it, on top
 * of a background fill. The constructor reads colours, style, text and text size from XML
 * attributes, and each setter replaces one field and calls invalidate so the next onDraw uses it.
 * onDraw picks the shape by comparing style case-insensitively against the constants, draws it,
 * then draws the text, with most sizes derived from the view's height. Unprefixed styles hug the
 * top-right corner and the L-prefixed ones mirror them onto the top-left.
 */
package io.cynoto.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import zentaria.hi.wifi.R;

import io.cynoto.utils.DisplayUtils;

/**
 * 角标图形与文字控件，根据控件大小自适应
 */
public class CornerView extends View {
	/**
	 * Style keys that onDraw compares case-insensitively; a value matching none of them leaves
	 * only the background painted.
	 */
	public static final String TRIANGLE="triangle";//三角形
	public static final String TRAPEZOID="trapeziod";//大梯形
	public static final String SMALL_TRAPEZOID="strapezoid";//小梯形
	public static final String MIDDLE_TRAPEZOID="mtrapezoid";//中梯形
	public static final String CIRCLE="circle";//圆
	public static final String LTRIANGLE="ltriangle";
	public static final String LTRAPEZOID="ltrapeziod";
	public static final String LSMALL_TRAPEZOID="lstrapezoid";
	public static final String LMIDDLE_TRAPEZOID="lmtrapezoid";
	public static final String LCIRCLE="lcircle";
	
	public static final String CIRCLE_TAG="circletag";//圆形tag
	public static final String TAG="tag";//tag
	
	/**
	 * The constructor overwrites this with the XML attribute, which is null when the attribute is
	 * absent, and a null style matches no branch in onDraw.
	 */
	private String style="triangle";//显示的形状名称
	private int backColor;//背景颜色
	private int rectColor;//图形颜色

	/**
	 * Text size in pixels, passed unchanged to Paint.setTextSize and also used as an approximate
	 * per-character width when placing right-anchored text.
	 */
	private int textSize=12;//文字大小
	private String text="";//显示的文字
	private int textColor;//文字颜色
	Context mContext;

	public CornerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		//获取自定义控件属性
		TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.CornerView);
		// Defaults when an attribute is missing: background from the transparent colour resource,
		// shape black, text "你好", text size 20 px, text blue. recycle must come after the last
		// read from the TypedArray.
		backColor=a.getColor(R.styleable.CornerView_cornerBackColor, context.getResources().getColor(R.color.transparent_background_1));
			
		rectColor=a.getColor(R.styleable.CornerView_cornerShapeColor, context.getResources().getColor(R.color.black));
			
		style=a.getString(R.styleable.CornerView_cornerStyle);
			
		text=a.getString(R.styleable.CornerView_cornerText);
		if(text==null){
			text="你好";
		}
		
		textSize=a.getDimensionPixelSize(R.styleable.CornerView_cornerTextSize, 20);
		
		textColor=a.getColor(R.styleable.CornerView_cornerTextColor, Color.BLUE);	
		a.recycle();
		
		setFocusable(false);
	}
	/**
	 * 设置图形颜色
	 * @param color
	 */
	public void setColor(String color){
		try {
			// Color.parseColor throws on an unparseable string; the catch keeps the previous
			// colour, and the view is invalidated either way.
			rectColor=Color.parseColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		invalidate();
	}
	/**
	 * 设置图形颜色
	 * @param color
	 */
	public void setColor(int color){
		rectColor=color;
		invalidate();
	}
	/**
	 * 设置文字
	 * @param t
	 */
	public void setText(String t){
		text=t;
		invalidate();
	}
	/**
	 * 设置文字大小
	 * @param size
	 */
	public void setTextSize(int size){
		textSize=size;
		invalidate();
	}
	/**
	 * 设置文字颜色
	 * @param color
	 */
	public void setTextColor(String color){
		try {
			textColor=Color.parseColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		invalidate();
	}
	/**
	 * 设置文字颜色
	 * @param color
	 */
	public void setTextColor(int color){
		textColor=color;
		invalidate();
	}
	public void setType(String t){
		style=t;
		invalidate();
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h=getHeight();
		int w=getWidth();
		
		canvas.drawColor(backColor);
		
		// A new Paint is built on every draw, which is why the lint warning is suppressed; its
		// text size must be set before drawText so the glyphs match textSize.
		Paint paint=new Paint();
		paint.setAntiAlias(true);// 抗锯齿
		paint.setStyle(Paint.Style.FILL);// 充满
		paint.setFakeBoldText(true);//字体加粗
		paint.setTextSize(textSize);
		
		if(CIRCLE.equalsIgnoreCase(style)){
			Path path=new Path();
			// Circle of radius 2h/5 touching the top and right edges; with h=50 and w=100 the
			// centre is (80,20), and the text starts at x=70-textSize/2, which is 60 for textSize
			// 20, with baseline 30.
			path.addCircle(w-2*h/5, 2*h/5, 2*h/5, Path.Direction.CW);
			path.close();
			paint.setColor(rectColor);
			canvas.drawPath(path, paint);
			
			paint.setColor(textColor);					
			canvas.drawText(text, w-h+2*h/5-textSize/2, 2*h/5+textSize/2, paint);
		}else if(TRIANGLE.equalsIgnoreCase(style)){
			paint.setColor(rectColor);
			Path path=new Path();
			// Right triangle whose legs run h along the top edge and h down the right edge; the
			// text baseline sits at 3h/7, about 21 for h=50.
			path.moveTo(w, h);	
			path.lineTo(w, 0);	
			path.lineTo(w-h, 0);
			path.close();  		
			canvas.drawPath(path, paint);
			
			paint.setColor(textColor);
			canvas.drawText(text, w-3*h/7-DisplayUtils.dip2px(mContext,1),3*h/7, paint);
		}else if(TRAPEZOID.equalsIgnoreCase(style)){
			// Shape length is five times the height: with h=40 the top edge spans w-200 to w and
			// the bottom edge w-180 to w, giving a slanted left side.
			int l=h*5;
			Path path=new Path();
			path.moveTo(w-l+h/2, h);
			path.lineTo(w, h);
			path.lineTo(w, 0);
			path.lineTo(w-l, 0);
			path.close();
			paint.setColor(rectColor);
			canvas.drawPath(path, paint);
			
			paint.setColor(textColor);
			// Right-aligns the text roughly by treating each character as textSize wide plus a 15
			// dp margin; the baseline (3*textSize/5+h)/2 is 26 for textSize 20 and h 40.
			canvas.drawText(text, w-text.length()*textSize-DisplayUtils.dip2px(mContext,15), (3*textSize/5+h)/2, paint);
		}else if(SMALL_TRAPEZOID.equalsIgnoreCase(style)){
			// Scaled-down variant whose own height is l=16h/25 and length 2.5l, so h=50 gives
			// l=32, width 80 and a bottom edge starting at w-64; its text baseline uses l instead
			// of h.
			int l=h*16/25;
			int width=l*2+l/2;
			Path path=new Path();
			path.moveTo(w-width+l/2, l);
			path.lineTo(w, l);
			path.lineTo(w, 0);
			path.lineTo(w-width, 0);
			path.close();
			paint.setColor(rectColor);
			canvas.drawPath(path, paint);
			
			paint.setColor(textColor);
			canvas.drawText(text, w-text.length()*textSize-DisplayUtils.dip2px(mContext,5), (3*textSize/5+l)/2, paint);
		}else if(MIDDLE_TRAPEZOID.equalsIgnoreCase(style)){
			int l=h*3+h/2;
			Path path=new Path();
			path.moveTo(w-l+h/2, h);
			path.lineTo(w, h);
			path.lineTo(w, 0);
			path.lineTo(w-l, 0);
			path.close();
			paint.setColor(rectColor);
			canvas.drawPath(path, paint);
			
			paint.setColor(textColor);
			canvas.drawText(text, w-text.length()*textSize-DisplayUtils.dip2px(mContext,15), (3*textSize/5+h)/2, paint);
		}else if(LCIRCLE.equalsIgnoreCase(style)){
			Path path=new Path();
			path.addCircle(2*h/5, 2*h/5, 2*h/5, Path.Direction.CW);
			path.close();
			paint.setColor(rectColor);
			canvas.drawPath(path, paint);
			
			paint.setColor(textColor);					
			canvas.drawText(text, 2*h/5-textSize/2, 2*h/5+textSize/2, paint);
		}else if(LTRIANGLE.equalsIgnoreCase(style)){
			paint.setColor(rectColor);
			Path path=new Path();
			// Mirror of the triangle, with legs along the top and left edges and the text starting
			// 1 dp from the left.
			path.moveTo(0, h);	
			path.lineTo(h, 0);	
			path.lineTo(0, 0);
			path.close();  		
			canvas.drawPath(path, paint);
			
			paint.setColor(textColor);
			canvas.drawText(text, DisplayUtils.dip2px(mContext, 1),3*h/7, paint);
		}else if(LTRAPEZOID.equalsIgnoreCase(style)){
			int l=h*5;
			Path path=new Path();
			// Left-anchored variants start the text at a fixed dp inset instead of estimating its
			// width, so no length-based offset is needed.
			path.moveTo(l-h/2, h);
			path.lineTo(0, h);
			path.lineTo(0, 0);
			path.lineTo(l, 0);
			path.close();
			paint.setColor(rectColor);
			canvas.drawPath(path, paint);
			
			paint.setColor(textColor);
			canvas.drawText(text, DisplayUtils.dip2px(mContext,15), (3*textSize/5+h)/2, paint);
		}else if(LSMALL_TRAPEZOID.equalsIgnoreCase(style)){
			int l=h*16/25;
			int width=l*2+l/2;
			Path path=new Path();
			path.moveTo(width-l/2, l);
			path.lineTo(0, l);
			path.lineTo(0, 0);
			path.lineTo(width, 0);
			path.close();
			paint.setColor(rectColor);
			canvas.drawPath(path, paint);
			
			paint.setColor(textColor);
			canvas.drawText(text, DisplayUtils.dip2px(mContext,5), (3*textSize/5+l)/2, paint);
		}else if(LMIDDLE_TRAPEZOID.equalsIgnoreCase(style)){
			int l=h*3+h/2;
			Path path=new Path();
			path.moveTo(l-h/2, h);
			path.lineTo(0, h);
			path.lineTo(0, 0);
			path.lineTo(l, 0);
			path.close();
			paint.setColor(rectColor);
			canvas.drawPath(path, paint);
			
			paint.setColor(textColor);
			canvas.drawText(text, DisplayUtils.dip2px(mContext,15), (3*textSize/5+h)/2, paint);
		}else if(TAG.equalsIgnoreCase(style)){
			// Arrow-shaped label spanning the full width: flat left side and a point at the
			// right-middle that is h/2 deep.
			int l=w;
			Path path=new Path();
			path.moveTo(0, 0);
			path.lineTo(0, h);//左下角  
			path.lineTo(l-h/2, h);//右下角  
			path.lineTo(l, h/2);//右侧中点  
			path.lineTo(l-h/2, 0);//右上角  
			path.close();
			paint.setColor(rectColor);
			canvas.drawPath(path, paint);
			
			paint.setColor(textColor);
			canvas.drawText(text, DisplayUtils.dip2px(mContext,1), (3*textSize/5+h)/2, paint);
		}else if(CIRCLE_TAG.equalsIgnoreCase(style)){
			Path path=new Path();
			// Circle of radius h/2 centred in the view; the text is shifted half a textSize left
			// and down from the centre as a rough centring.
			path.addCircle(w/2, h/2, h/2, Path.Direction.CW);
			path.close();
			paint.setColor(rectColor);
			canvas.drawPath(path, paint);
			
			paint.setColor(textColor);					
			canvas.drawText(text, w/2-textSize/2, h/2+textSize/2, paint);
		}
		
		
	}

}
