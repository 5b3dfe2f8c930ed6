/*
 * Full-screen dialog that plays a video URL through a MediaPlayer on a SurfaceView. onCreate sizes
 * a black container and root layout to the screen, centres a 4:3 surface under a buffering label,
 * adds a top-right close button and creates the player. Surface creation then calls playVideo, and
 * PreparedListener starts playback after the async prepare. An orientation listener, active
 * between attach and detach, resizes the layouts in place. dismiss restores the saved window
 * attributes, and detaching stops and releases the player.
 */
package cn.com.qualezo.sdk.show.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.qualezo.sdk.show.util.ResourceImageCache;
import cn.com.qualezo.sdk.util.MLogUtil;

/******************************
 * 视频播放对话框，横竖屏切换时不重新加载视频
 **************************/
public class VideoDialog extends Dialog
{
	Context context;
	private RelativeLayout rootLayout;
	private RelativeLayout containerLayout;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private int screenWidth;
	private int screenHeight;
	MediaPlayer mediaPlayer;
	/**
	 * Milliseconds to resume from; SurfaceCallback sets it when the surface goes away mid-play,
	 * and detaching resets it to 0.
	 */
	int playPosition = 0;
	private int videoWidth;
	private int videoHeight;
	private String videoUrl;
	/**
	 * Holds dp until onCreate multiplies it by density: 50 at density 2.0 becomes 100 pixels, and
	 * 50 at 1.33 gives 66.5, truncated to 66.
	 */
	private int closeButtonWidth = 50;
	private int closeButtonHeight = 50;
	TextView bufferingText;
	private DisplayMetrics displayMetrics;
	/**
	 * Stays -1 until onCreate reads the configuration orientation; DialogOrientationListener
	 * compares against this value.
	 */
	int orientation = -1;
	private OrientationEventListener orientationListener;
	private android.view.WindowManager.LayoutParams originalWindowParams;

	public VideoDialog(Context context, String videoUrl)
	{
		super(context);
		this.context = context;
		this.videoUrl = videoUrl;
	}

	/**
	 * 播放视频
	 * @param holder
	 */
	void playVideo(SurfaceHolder holder)
	{
		try
		{
			Uri uri = Uri.parse(videoUrl);
			if (mediaPlayer == null)
			{
				initPlayer();
			}
			// reset clears the source set in initPlayer, because MediaPlayer accepts setDataSource
			// only from the idle state.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(context, uri);
			mediaPlayer.setDisplay(holder);
			// prepareAsync returns at once; PreparedListener starts playback when preparation
			// completes.
			mediaPlayer.prepareAsync();
		}
		catch (Exception e)
		{
			// Any failure while parsing, setting the source or preparing closes the dialog.
			MLogUtil.addErrorLog("media play Error,error=" + e.getMessage());
			dismiss();
		}
	}

	/**
	 * 启动监听
	 */
	private void startOrientationListener()
	{
		if (orientationListener == null)
		{
			orientationListener = new DialogOrientationListener(this,context);
		}
		orientationListener.enable();
	}


	/**
	 * 停止监听
	 */
	private void stopOrientationListener()
	{
		if (orientationListener != null)
		{
			orientationListener.disable();
		}
	}

	/**
	 * 计算视频宽高
	 */
	public void computeVideoSize()
	{
		// Fits a 4:3 frame: width starts at the screen width and height at three quarters of it,
		// capped by the screen height, and then width is recomputed from height. Portrait
		// 1080x1800 gives 1080x810; landscape 1920x1000 caps the height at 1000 and gives a width
		// of 1000*4/3 = 1333.
		int vw = screenWidth;
		int vh = screenWidth * 3 / 4;
		if (vw > screenWidth)
		{
			vw = screenWidth;
		}
		if (vh > screenHeight)
		{
			vh = screenHeight;
		}
		videoWidth = vw;
		videoHeight = vh;
		// Integer division can trim a pixel: a width of 1081 gives a height of 810 and then a
		// width of 1080.
		if (vw * 3 / 4 < vh)
		{
			videoHeight = videoWidth * 3 / 4;
		}
		else
		{
			videoWidth = videoHeight * 4 / 3;
		}
	}

	/**
	 * 设置屏幕横屏 竖屏
	 * @param orientation
	 */
	public void updateLayoutForOrientation(int orientation)
	{
		// Until onCreate builds the views this does nothing, so early orientation events are
		// dropped.
		if (containerLayout != null && rootLayout != null && surfaceView != null)
		{
			// 宽高自适应
			Rect rect = new Rect();
			if(context instanceof Activity)
			{
				((Activity) context).getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(rect);
			}
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels - rect.top;
			containerLayout.getLayoutParams().width = screenWidth;
			containerLayout.getLayoutParams().height = screenHeight;
			rootLayout.getLayoutParams().width = screenWidth;
			rootLayout.getLayoutParams().height = screenHeight;
			computeVideoSize();
			// surfaceView shares its params object with bufferingText, so these writes resize the
			// label too.
			surfaceView.getLayoutParams().width = videoWidth;
			surfaceView.getLayoutParams().height = videoHeight;
			getWindow().setLayout(screenWidth, screenHeight);
		}
	}

	/**
	 * 初始化 mediaplay
	 */
	public void initPlayer()
	{
		// Each listener keeps this dialog so its callback can use mediaPlayer, playPosition and
		// bufferingText, or dismiss the dialog.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new PreparedListener(this));
		mediaPlayer.setOnCompletionListener(new CompletionListener(this));
		mediaPlayer.setOnBufferingUpdateListener(new BufferingListener(this));
		mediaPlayer.setOnErrorListener(new PlayerErrorListener(this));
		mediaPlayer.setScreenOnWhilePlaying(true);
		Uri uri = Uri.parse(videoUrl);
		try
		{
			mediaPlayer.setDataSource(context, uri);
		}
		catch (Exception e)
		{
			MLogUtil.addErrorLog("init AdVideoDialogPlayer Error,error=" + e.getMessage());
			dismiss();
		}
	}

	@Override
	public void dismiss()
	{
		// Restores the attributes copied in onCreate, undoing the zero dim amount.
		if (originalWindowParams != null)
		{
			getWindow().setAttributes(originalWindowParams);
		}
		// rootLayout is built in onCreate, so dismiss relies on onCreate having run.
		rootLayout.removeAllViews();
		super.dismiss();
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		startOrientationListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, which comes below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ColorDrawable drawable = new ColorDrawable(Color.BLACK);
		getWindow().setBackgroundDrawable(drawable);
		orientation = context.getResources().getConfiguration().orientation;
		displayMetrics = context.getResources().getDisplayMetrics();
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels - rect.top;
		float density = displayMetrics.density;
		closeButtonWidth *= density;
		closeButtonHeight *= density;
		// 从新布局
		containerLayout = new RelativeLayout(context);
		containerLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth,
				screenHeight));
		containerLayout.setBackgroundColor(Color.BLACK);
		// Sizing the window to the screen makes the dialog fill it rather than wrap its content.
		getWindow().setLayout(screenWidth,screenHeight);
		setContentView(containerLayout);
		
		Window window = getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		// The copy is taken before dimAmount is zeroed so that dismiss can restore the original.
		originalWindowParams = new WindowManager.LayoutParams();
		originalWindowParams.copyFrom(windowParams);
		windowParams.dimAmount = 0.0f;
		window.setAttributes(windowParams);
		rootLayout = new RelativeLayout(context);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,screenHeight));
		containerLayout.addView(rootLayout);
		if(context instanceof Activity)
		{
			this.setOwnerActivity((Activity) context);
		}
		surfaceView = new SurfaceView(context);
		computeVideoSize();
		// One params object is shared by the surface and the label, so the label covers the
		// surface exactly until PreparedListener hides it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(params);

		bufferingText = new TextView(context);
		bufferingText.setVisibility(View.VISIBLE);
		bufferingText.setLayoutParams(params);
		bufferingText.setGravity(Gravity.CENTER);
		bufferingText.setText("正在缓冲...");
		bufferingText.setTextSize(20);
		bufferingText.setBackgroundColor(Color.BLACK);
		bufferingText.setTextColor(Color.WHITE);

		rootLayout.addView(surfaceView);
		rootLayout.addView(bufferingText);
		
		// The player exists before the callback is added, so surfaceCreated finds it and starts
		// playVideo.
		initPlayer();
		surfaceHolder = surfaceView.getHolder();
		surfaceCallback = new SurfaceCallback(this);
		surfaceHolder.addCallback(surfaceCallback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setBackgroundColor(0);
		
		ImageView closeButton = new ImageView(context);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeButton.setLayoutParams(closeParams);
		closeButton.setImageBitmap(ResourceImageCache.getBitmap(context,"mplus_mraid_close.png"));
		closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		closeButton.setMinimumHeight(closeButtonWidth);
		closeButton.setMinimumWidth(closeButtonHeight);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setOnClickListener(new CloseClickListener2(this));
		rootLayout.addView(closeButton);
	}

	@Override
	public void onDetachedFromWindow()
	{
		// Tear-down runs in this order: the orientation listener stops, the player is stopped and
		// released, and then the surface callback is removed.
		stopOrientationListener();
		if (mediaPlayer != null)
		{
			if (mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}
		if (surfaceView != null)
		{
			if (surfaceView != null && surfaceCallback != null)
			{
				surfaceHolder.removeCallback(surfaceCallback);
			}
			surfaceCallback = null;
			surfaceView = null;
			// Clearing playPosition makes a later showing start from the beginning.
			playPosition = 0;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Kept so that onDetachedFromWindow can remove the same callback that onCreate added.
	 */
	private SurfaceHolder.Callback surfaceCallback;

}
