/*
 * Shows a one-off "new user guide" overlay: a full-screen PopupWindow that dims everything except
 * one target view and points at it with a message bubble, plus either a drawn triangle pointer or
 * a pulsing finger image. Both guide flows share the one singleton instance, its activity,
 * status-bar height and popup. Each init method stores the activity, measures the status bar,
 * dismisses any open guide and then posts the build to the target view. The build runs once the
 * view is laid out, reads its screen rectangle, and positions the child views in popup coordinates
 * (screen y minus statusHeight). Tapping the popup's content dismisses it.
 */
package io.cynoto.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.activity.base.RecycleInterface;

/**
 * 新手引导的工具类
 */
@SuppressLint("NewApi")
public class NewGuiderUtils implements RecycleInterface{

	/**
	 * View id given to the triangle pointer inside the container layout built by showNormalGuide.
	 */
	private final static int TRIANGLE_ID = 101;
	
	/**
	 * Created on the first getInstance call, so every caller shares the same popup, activity and
	 * status-bar height.
	 */
	private static NewGuiderUtils instance;
	
	/**
	 * The single popup reused by every guide; each show replaces its content view with a freshly
	 * built layout.
	 */
	private PopupWindow mPopupWindow = new PopupWindow();
	/**
	 * Set by each init method from the passed Context; a Context that is not a BaseActivity makes
	 * the cast throw ClassCastException.
	 */
	private BaseActivity activity;
	/**
	 * Zero means not yet measured; both show methods measure again before showing if it is still
	 * 0.
	 */
	private int statusHeight = 0;
	
	private NewGuiderUtils(){};
	
	/**
	 * 用于保存绘制的框体信息
	 */
	RectF rectF = new RectF();
	/**
	 * rectF and paint are reused by MsgView.onDraw on every draw, so no objects are allocated
	 * while drawing.
	 */
	Paint paint = new Paint();
	
	/**
	 * 获取实例
	 * @return
	 */
	public static NewGuiderUtils getInstance(){
		if(instance == null){
			instance =  new NewGuiderUtils();
		}
		return instance;
	}
	
	/**
	 * 初始化状态栏的高度
	 */
	private void initStatusHeight(){
		Rect frame = new Rect();
		// The top of the window's visible display frame is where the content starts below the
		// status bar, so it serves as the status-bar height used to turn screen y values into
		// popup y values.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusHeight = frame.top;	
	}
	
	/**
	 * 初始化方法，外部可进行调用
	 * @param context 上下文参数
	 * @param guiderView 需要指示的View
	 * @param msg 需要展示的消息内容，如果需要换行请用\n来表示
	 */
	public void init(Context context , View guiderView , String msg , float ratio , float msgRatio){
		activity = (BaseActivity) context;
		initStatusHeight();
		// The old guide is dismissed before the new one is built; the build itself is queued
		// through view.post, so it runs after this.
		postRecycle();
		showNormalGuide(guiderView, msg,ratio , msgRatio);
	}
	
	/**
	 * 初始化的过程中显示手指状态
	 * @param context 上下文对象
	 * @param guiderView 
	 * @param msg
	 * @param ratio
	 * @param msgRatio
	 */
	public void initFinger(Context context , View guiderView , String msg , float ratio , float msgRatio){
		activity = (BaseActivity) context;
		initStatusHeight();
		postRecycle();
		// A null rect and -1 make showFingerGuide measure the view itself and anchor the popup at
		// the view's own bottom.
		showFingerGuide(guiderView, msg, ratio , msgRatio,null,-1);
	}
	/**
	 * 初始化的过程中显示手指状态
	 * @param context 上下文对象
	 * @param guiderView 
	 * @param msg
	 * @param ratio
	 * @param msgRatio
	 */
	public void initFinger(Context context , View guiderView , String msg , float ratio , float msgRatio, Rect viewRect,int auchorBottom){
		activity = (BaseActivity) context;
		initStatusHeight();
		postRecycle();
		// A non-null viewRect replaces the measured rectangle, and auchorBottom replaces
		// viewRect.bottom when computing the popup's vertical offset.
		showFingerGuide(guiderView, msg, ratio , msgRatio,viewRect,auchorBottom);
	}
	
	/**
	 * 提供的默认方法
	 * @param context 上下文参数
	 * @param guiderView 需要指示的View
	 * @param msg 需要展示的消息内容，如果需要换行请用\n来表示
	 */
	public void init(Context context , View guiderView , String msg){
		// Defaults put the triangle's right edge at 40% of the view width and centre the message
		// at 50%.
		init(context, guiderView, msg, 0.4f, 0.5f);
	}
	
	
	/**
	 * 将回收的过程post到UI线程来处理
	 */
	public void postRecycle(){
		// runOnUiThread runs the Runnable at once when called on the UI thread and posts it
		// otherwise, so recycle always touches the popup on the UI thread.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				recycle();
			}
		});
	}
	
	/**
	 * 收回PopupWindow
	 */
	@Override
	public void recycle() {
		// Dismisses the popup whenever it is showing, including while the activity is finishing.
		if(mPopupWindow != null && mPopupWindow.isShowing() && activity != null){
			mPopupWindow.dismiss();
		}
	}
	
	
	
	/**
	 * 展示主要处理业务的方法
	 * @param view
	 * @param msg
	 */
	public void showNormalGuide(final View view, final String msg , final float triangleRatio , final float msgRatio) {
		// 延时过程，如果View测量未完成，则等待
		view.post(new Runnable() {
			
			@Override
			@SuppressLint("NewApi")
			public void run() {
				
				final Rect viewRect = new Rect();
				// Global visible rect is in screen coordinates, status bar included, which is why
				// statusHeight is subtracted from every y below.
				view.getGlobalVisibleRect(viewRect);
				
				// rootLayout 下的内容
				RelativeLayout containerLayout = new RelativeLayout(activity);
				
				containerLayout.setFocusable(true);
				mPopupWindow.setContentView(containerLayout);
				mPopupWindow.setFocusable(true);
				mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
				mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
				if(!activity.isFinishing()){
					if (statusHeight == 0) {
						initStatusHeight();
					}
					// showAsDropDown places the popup top at the anchor's bottom plus yoff; with
					// status 60 and view bottom 400, yoff is -340, so the popup top lands at 60,
					// just under the status bar.
					mPopupWindow.showAsDropDown(view, 0, statusHeight-viewRect.bottom);
				}
				// A tap anywhere on the overlay dismisses the guide.
				mPopupWindow.getContentView().setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						postRecycle();
					}
				});
				mPopupWindow.update();
				
				// 绘制半透明区域
				HalfTranslucentView translucentView = new HalfTranslucentView(activity);
				translucentView.setFocusable(false);
				containerLayout.addView(translucentView);
				LayoutParams paramsTranslucent = translucentView.getLayoutParams();
				paramsTranslucent.width = LayoutParams.MATCH_PARENT;
				paramsTranslucent.height = LayoutParams.MATCH_PARENT;
				translucentView.setLayoutParams(paramsTranslucent);
				translucentView.setViewRect(viewRect);
				// Zero distance makes the dimmed area stop exactly at the view's edges.
				translucentView.setDistance(0);
				translucentView.postInvalidate();
				
				// 单独给文本显示的区域,前面的消息显示框
				MsgView msgView = new MsgView(activity);
				containerLayout.addView(msgView);
				
				msgView.setFocusable(false);
				RelativeLayout.LayoutParams paramsTip = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
				
				paramsTip.width = LayoutParams.WRAP_CONTENT;
				paramsTip.height = LayoutParams.WRAP_CONTENT;
				msgView.setLayoutParams(paramsTip);
				
				
				msgView.setGravity(Gravity.CENTER);
				msgView.setTextColor(Color.WHITE);
				// Overrides the 14sp set in MsgView's constructors.
				msgView.setTextSize(17);
				// 内间距
				int padding = DensityUtils.dip2px(activity, 15);
				msgView.setPadding(padding, padding, padding, padding);
				msgView.setText(msg);
				
				// 制造三角形下标
				TriangleView triangleView = new TriangleView(activity);
				triangleView.setFocusable(false);
				triangleView.setId(TRIANGLE_ID);
				containerLayout.addView(triangleView);
				
				
				// 三角形的尺寸
				RelativeLayout.LayoutParams paramsTriangle = (RelativeLayout.LayoutParams) triangleView.getLayoutParams();
				paramsTriangle.width = DensityUtils.dip2px(activity, 70);
				paramsTriangle.height = DensityUtils.dip2px(activity, 50);
				triangleView.setLayoutParams(paramsTriangle);
				
				// 三角形的X坐标位置
				float triangleX = viewRect.left+viewRect.width() * triangleRatio - paramsTriangle.width;
				// Keeps at least 4dp between the triangle and the screen's left edge.
				if(triangleX < DensityUtils.dip2px(activity, 4)){
					triangleX = DensityUtils.dip2px(activity, 4);
				}
				triangleView.setX(triangleX);
				
				// 文本显示框的X坐标位置
				msgView.measure(0, 0);
				// Centres the message horizontally on the msgRatio point of the target view.
				float msgX = viewRect.left+viewRect.width() * msgRatio - msgView.getMeasuredWidth()/2;
				//文本和小三角都靠着的时候的位置
				if(msgX + DensityUtils.dip2px(activity, 4) > triangleX){
					msgX = triangleX - DensityUtils.dip2px(activity, 4);
				}
				//文本和屏幕右边靠着的时候的位置
				if(msgX + msgView.getMeasuredWidth() > DeviceUtils.getWidth()){
					msgX = DeviceUtils.getWidth() - msgView.getMeasuredWidth();
				}
				if(msgX <0){
					msgX = 0;
				}
				msgView.setX(msgX);

				/**
				 * 判断了屏幕的访问， 如果事件比较在屏幕下2/3，那么文本置于事件上部
			 	 * 否则，文本置于事件下部
				 */
				if(viewRect.bottom > DeviceUtils.getHeight() * 2/3){
					
					// Y坐标处理
					float msgY = viewRect.top + DensityUtils.dip2px(activity, 10) -msgView.getMeasuredHeight() - DensityUtils.dip2px(activity, 50) + DensityUtils.dip2px(activity, 5) - statusHeight;
					// The message bottom ends 35dp above the view top; the 50dp triangle spans
					// from 40dp above the top down to 10dp into the view, so the bubble overlaps
					// the pointer by 5dp.
					msgView.setY(msgY);
					// 图片的转化操作
					triangleView.setType(TriangleView.TOP);
					triangleView.setY(viewRect.top + DensityUtils.dip2px(activity, 10) - DensityUtils.dip2px(activity, 50) - statusHeight);
				}else{
					// Y坐标处理
					msgView.setY(viewRect.bottom - DensityUtils.dip2px(activity, 10) + DensityUtils.dip2px(activity, 50) - statusHeight);
					triangleView.setType(TriangleView.BOTTOM);
					triangleView.setY(viewRect.bottom - DensityUtils.dip2px(activity, 10) - statusHeight );
				}
			}
		});
	}

	
	
	/**
	 * 指示手指的动画引导效果
	 * @param view
	 * @param msg
	 * @param triangleRatio
	 * @param msgRatio
	 */
	public void showFingerGuide(final View view, final String msg , final float triangleRatio , final float msgRatio, final Rect vRect,final int auchorBottom) {
		// 延时过程，如果View测量未完成，则等待
		view.post(new Runnable() {
			
			@Override
			public void run() {
				
				// A supplied rect is used as given; only null falls back to measuring the view.
				Rect viewRect = vRect;
				if(viewRect == null){
					viewRect = new Rect();
					view.getGlobalVisibleRect(viewRect);
				}
				
				
				// rootLayout 下的内容
				RelativeLayout containerLayout = new RelativeLayout(activity);
				
				containerLayout.setFocusable(true);
				containerLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
				
				mPopupWindow.setContentView(containerLayout);
				mPopupWindow.setFocusable(true);
				mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
				mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
				mPopupWindow.getContentView().setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						postRecycle();
					}
				});
				mPopupWindow.update();
				
				// 绘制半透明区域
				HalfTranslucentView translucentView = new HalfTranslucentView(activity);
				containerLayout.addView(translucentView);
				translucentView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				translucentView.setViewRect(viewRect);
				// Leaves a 6dp undimmed margin around the target.
				translucentView.setDistance(DensityUtils.dip2px(activity, 6));
				translucentView.postInvalidate();
				
				// 显示手指图片
				ImageView angerView = new ImageView(activity);
				containerLayout.addView(angerView);
				angerView.setImageResource(R.drawable.activity_home_guide02);
				// The finger image starts at triangleRatio of the view width and at the view's
				// vertical centre.
				float angerX = viewRect.left+ viewRect.width()*triangleRatio;
				angerView.setX(angerX);
				angerView.setY(viewRect.top + viewRect.height()*1/2 - statusHeight); 
				
				LayoutParams paramsTip = angerView.getLayoutParams();
				paramsTip.width = DensityUtils.dip2px(activity,86);
				paramsTip.height = DensityUtils.dip2px(activity, 86);
				angerView.setLayoutParams(paramsTip);
				
				// 制造缩放
				ScaleAnimation scaleAnimation = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(300);
				scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
				scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
				angerView.startAnimation(scaleAnimation);
				
				// 单独给文本显示的区域,前面的消息显示框
				MsgView msgView = new MsgView(activity);
				containerLayout.addView(msgView);
				
				msgView.setFocusable(false);
				RelativeLayout.LayoutParams paramsMsg = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
				
				paramsMsg.width = LayoutParams.WRAP_CONTENT;
				paramsMsg.height = LayoutParams.WRAP_CONTENT;
				// Margins keep 18dp between the bubble and its neighbours in the RelativeLayout.
				paramsMsg.leftMargin = DensityUtils.dip2px(activity, 18);
				paramsMsg.rightMargin = DensityUtils.dip2px(activity, 18);
				msgView.setLayoutParams(paramsMsg);
				
				msgView.setGravity(Gravity.CENTER);
				msgView.setTextColor(Color.WHITE);
				msgView.setTextSize(17);
				// 内间距
				int padding = DensityUtils.dip2px(activity, 20);
				msgView.setPadding(padding, padding, padding, padding);
				msgView.setText(msg);
				
				// 在这里是不需要进行三角型的涂抹的
				// 文本显示框的X坐标位置
				msgView.measure(0, 0);
				float msgX = viewRect.left+viewRect.width() * msgRatio - msgView.getMeasuredWidth()/2;
				// Same clamp as the triangle case, but against the finger's left edge.
				if(msgX + DensityUtils.dip2px(activity, 4) > angerX){
					msgX = angerX - DensityUtils.dip2px(activity, 4);
				}
				if(msgX + msgView.getMeasuredWidth() > DeviceUtils.getWidth()){
					msgX = DeviceUtils.getWidth() - msgView.getMeasuredWidth();
				}
				if(msgX < 0){
					msgX = 0;
				}
				msgView.setX(msgX);
				
				// Places the message directly below the 86dp finger image, which starts at the
				// view's vertical centre.
				msgView.setY(viewRect.bottom - viewRect.height()/2 + DensityUtils.dip2px(activity, 86) - statusHeight);
				// Here the popup is shown only after all children are built; any exception from
				// showing is printed, and the method ends without showing the guide.
				try {
					if (statusHeight == 0) {
						initStatusHeight();
					}
					// auchorBottom, when not -1, replaces the view bottom so the popup top still
					// lands at statusHeight.
					mPopupWindow.showAsDropDown(view, 0,auchorBottom == -1?statusHeight-viewRect.bottom:statusHeight-auchorBottom);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Draws its bubble before the text: a rounded rect offset 5dp right and down as a shadow, then
	 * a blue rounded rect 5dp smaller, then the text on top.
	 */
	public class MsgView extends TextView{
		
		private float size = 14;
		
		public MsgView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setTextSize(size);
			// Extra line spacing is the sp equivalent of half the default text size.
			setLineSpacing(DensityUtils.sp2px(context, size/2), 1.0f);
		}
		
		public MsgView(Context context) {
			super(context);
			setTextSize(size);
			setLineSpacing(DensityUtils.sp2px(context, size/2), 1.0f);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			
			int round = DensityUtils.dip2px(activity,6);
			// Shadow rect runs from 5dp in to the full size, so it shows only along the right and
			// bottom edges.
			rectF.set(DensityUtils.dip2px(activity, 5), DensityUtils.dip2px(activity, 5), getWidth(), getHeight());
			
			paint.setAntiAlias(true);
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setFakeBoldText(true);
			paint.setStrokeWidth(DensityUtils.dip2px(getContext(),1));
			paint.setColor(getContext().getResources().getColor(R.color.tips_view_background));
			
			canvas.drawRoundRect(rectF, round, round, paint);
			
			paint.setColor(getContext().getResources().getColor(R.color.blue_normal));
			// The body covers all but the last 5dp right and bottom, leaving the shadow visible
			// there.
			rectF.set(0, 0, getWidth() - DensityUtils.dip2px(activity, 5), getHeight()- DensityUtils.dip2px(activity, 5));
			canvas.drawRoundRect(rectF, round, round, paint);
			
			// Called last so the text is painted over both rounded rects.
			super.onDraw(canvas);
		}
		
	}
	
	/**
	 * 实现一个特殊三角效果的View的自定义视图实现
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	public class TriangleView extends View{
		
		/**
		 * TOP draws the pointer flipped so it points down; BOTTOM, the default, points up.
		 */
		public static final int TOP = 0;
		public static final int BOTTOM = 1;
		
		/**
		 * 默认为底部
		 */
		private int type = BOTTOM;
		
		public TriangleView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		public TriangleView(Context context) {
			super(context);
		}
		
		/**
		 * Reused across draws; path holds the current shape and mPath is scratch space for the
		 * flipped copy.
		 */
		Paint paint = new Paint();
		Path path = new Path();
		Matrix matrix = new Matrix();
		Path mPath = new Path();
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// Sizes in dp: tip inset from the top, horizontal run of the long edge, and left inset
			// of the base.
			float m1m2_h = 3; 
			float m1m5_h = 30;
			float m1m3_h = 10;
			
			paint.setAntiAlias(true);
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setFakeBoldText(true);
			paint.setStrokeWidth(DensityUtils.dip2px(getContext(),1));
			paint.setColor(getContext().getResources().getColor(R.color.tips_view_background));
			
			path.reset();
			// Outer triangle: tip at (width, 3dp), base from (width-30dp, height) to (10dp,
			// height); the path closes implicitly when filled.
			path.moveTo(getWidth(), DensityUtils.dip2px(getContext(),m1m2_h));
			path.lineTo(getWidth() - DensityUtils.dip2px(getContext(), m1m5_h), getHeight());
			path.lineTo(DensityUtils.dip2px(getContext(), m1m3_h), getHeight());
			
			/**
			 * 这里开始翻转前面绘制的图形
			 */
			if(type == TOP){
				// Scaling by -1 about y=3dp and then shifting by height-6dp maps every y to
				// height-y, so the tip moves to height-3dp and the base to y=0.
				matrix.reset();
				matrix.postScale(1, -1, getWidth(), DensityUtils.dip2px(getContext(), m1m2_h));
				matrix.postTranslate(0, getHeight() - DensityUtils.dip2px(getContext(), m1m2_h)*2);
				mPath.reset();
				mPath.addPath(path, matrix);
				path.set(mPath);
			}
			
			canvas.drawPath(path, paint);

			
			// 绘制内部第二个三角
			
			// x：一个斜率的获取，求解小三角形的起始X点，然后集合之前的坐标算出A2点的坐标
			float x = (float) DensityUtils.dip2px(getContext(), m1m5_h) /(getHeight() - DensityUtils.dip2px(getContext(), m1m2_h));
			paint.setColor(getContext().getResources().getColor(R.color.blue_normal));
			
			path.reset();
			// Inner triangle: tip 3dp left of the right edge at y=0, base from the parallel edge's
			// end to x=0, giving the blue face beside the outer shadow shape.
			path.moveTo(getWidth() - DensityUtils.dip2px(getContext(),m1m2_h), 0);
			path.lineTo(getWidth() - DensityUtils.dip2px(getContext(), m1m2_h) - (getHeight() * x), getHeight());
			path.lineTo(0, getHeight());
			
			if(type == TOP){
				matrix.reset();
				// Flipping about y=0 then shifting by height again maps y to height-y, matching
				// the outer flip.
				matrix.postScale(1, -1, getWidth() - DensityUtils.dip2px(getContext(),m1m2_h), 0);
				matrix.postTranslate(0, getHeight());
				mPath.reset();
				mPath.addPath(path, matrix);
				path.set(mPath);
			}
			
			
			// Drawn after the outer shape so the blue face lies on top.
			canvas.drawPath(path, paint);
		}
		
		public int getType() {
			return type;
		}
		
		public void setType(int type) {
			this.type = type;
		}
		
	}
	
	/**
	 * Dims everything except a hole around viewRect, widened by distance on each side, by filling
	 * four strips.
	 */
	public class HalfTranslucentView extends ImageView{

		Paint paint;
		private Rect viewRect;
		
		public HalfTranslucentView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}
		
		public HalfTranslucentView(Context context) {
			super(context);
			init();
		}
		
		private int distance;
		
		public void setDistance(int distance) {
			this.distance = distance;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			if(viewRect != null){
				if(viewRect.left > 0){
					// Left and right strips cover the full height and need no status-bar shift.
					canvas.drawRect(0, 0, viewRect.left - distance, getHeight(), paint);
				}
				if(viewRect.right < getWidth()){
					canvas.drawRect(viewRect.right + distance, 0, getWidth(), getHeight(), paint);
				}
				if(viewRect.top > 0){
					// Top and bottom strips span only the hole's width and are shifted up by
					// statusHeight because viewRect is in screen coordinates.
					canvas.drawRect(viewRect.left - distance, 0-statusHeight, viewRect.right + distance,  viewRect.top - statusHeight -distance, paint);
				}
				if(viewRect.bottom < getHeight()){
					canvas.drawRect(viewRect.left - distance, viewRect.bottom - statusHeight + distance, viewRect.right + distance,  getHeight(), paint);
				}
			}
			
			
		}
		
		private void init(){
			// A transparent background keeps only the painted strips visible.
			setBackgroundColor(Color.parseColor("#00ffffff"));
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Style.FILL);
			paint.setFakeBoldText(true);
			paint.setStrokeWidth(DensityUtils.dip2px(getContext(), 1));
			paint.setColor(Color.parseColor("#53000000"));
		}

		public void setViewRect(Rect viewRect) {
			this.viewRect = viewRect;
		}
	}
	
	/**
	 * Sizes itself to the given rectangle plus 6dp on every side and shows the view_pop_rec
	 * drawable as its background.
	 */
	public class RectView extends View{

		int distance;
		
		public RectView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			setBackgroundResource(R.drawable.view_pop_rec);
		}

		public RectView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setBackgroundResource(R.drawable.view_pop_rec);
		}

		public RectView(Context context) {
			super(context);
			setBackgroundResource(R.drawable.view_pop_rec);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}
		
		public void setViewRect(Rect viewRect){
			distance = DensityUtils.dip2px(getContext(), 6);
			// getLayoutParams is null until the view is added to a parent, so setViewRect must be
			// called after addView.
			LayoutParams layoutParams = getLayoutParams();
			layoutParams.width = viewRect.right - viewRect.left + distance *2;
			layoutParams.height = viewRect.bottom - viewRect.top + distance*2;
			setLayoutParams(layoutParams);
			postInvalidate();
		}
	}
}
