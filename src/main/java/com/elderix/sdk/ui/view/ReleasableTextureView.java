/*
 * A TextureView that can be fixed to a given size and whose detach teardown can be put off until
 * an explicit release call. With setSuppressDetach(true), removing the view from the window skips
 * the superclass detach work. release then runs that work itself, clears listeners and drawables,
 * and two seconds later on the main thread destroys the surface if it is still available.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.TextureView;

import com.elderix.sdk.util.Logger;

import java.lang.reflect.Method;

public class ReleasableTextureView extends TextureView {

	/**
	 * Both stay -1 unless the sized constructor is used, and they are read only when fixedSize is
	 * true.
	 */
	private int width = -1;
	private int height = -1;
	private boolean fixedSize = false;
	private boolean suppressDetach = false;
	private Handler mainHandler = null;

	public ReleasableTextureView(Context context) {
		super(context);
		this.mainHandler = new Handler(context.getMainLooper());
	}

	public ReleasableTextureView(Context context, int width, int height){
		super(context);
		this.width = width;
		this.height = height;
		fixedSize = true;
		this.mainHandler = new Handler(context.getMainLooper());
	}

	public void setSuppressDetach(boolean suppress){
		this.suppressDetach = suppress;
	}

	/**
	 * With a fixed size, the parent's measure specs are ignored entirely.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		if(fixedSize)
			setMeasuredDimension(width, height);
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	protected void onDetachedFromWindow(){
		if(!suppressDetach)
			super.onDetachedFromWindow();
	}
	
	public void release(){

		// Each step has its own try block, so one failure is logged and the rest of the teardown
		// still runs.
		try{
			this.setOnLongClickListener(null);
			this.setOnClickListener(null);
			this.setOnDragListener(null);
			this.setOnFocusChangeListener(null);
			this.setOnTouchListener(null);
		}
		catch(Throwable err){
			Logger.error(err);
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
			try{
				this.setOnApplyWindowInsetsListener(null);
			}
			catch(Throwable err){
				Logger.error(err);
			}
		}

		if(suppressDetach)
			super.onDetachedFromWindow();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			try{
				this.stopNestedScroll();
			}
			catch(Throwable err){
				Logger.error(err);
			}
		}
		try{
			this.jumpDrawablesToCurrentState();
			this.destroyDrawingCache();
		}
		catch(Throwable err){
			Logger.error(err);
		}
		
		// This step is skipped on ICE_CREAM_SANDWICH and older. Once the delayed task has run,
		// mainHandler is null, so a later release skips this step.
		if(mainHandler != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			mainHandler.postDelayed(new Runnable(){
				
				public void run(){
					if(isAvailable()){
						// release the surface through the superclass's hidden destroySurface method
						try{
							Method destroySurface = ReleasableTextureView.this.getClass().getSuperclass().getDeclaredMethod("destroySurface");
							destroySurface.setAccessible(true);
							destroySurface.invoke(ReleasableTextureView.this);
						}
						catch(Throwable e){
							Logger.error(e);
						}
					}
					
					mainHandler = null;
				}
			}, 2000);
		}
	}
}
