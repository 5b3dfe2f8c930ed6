/*
 * Shows the account header: an avatar, a nickname, three counters and a blurred backdrop made from
 * the avatar. initView() inflates the layout, stores its child views in fields, wires click
 * handlers that open the profile editor or web pages, and ends with refreshView(). refreshView()
 * and refreshIcon() write into those fields, so initView() must run first. refreshIcon() hands the
 * avatar URL to the image loader. Only when loading completes does applyBlurIcon() crop the shown
 * image through generateProperIconBitmap() and set the blurred result as the header background.
 */
package io.cynoto.ui.view.personinfoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.api.Mobile;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.activity.updateprofile.UpdateProfileActivity;
import io.cynoto.ui.view.RoundImageView;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.UMengUtils;

public class PersonInfoView {
	
	private LinearLayout mModify;
	private TextView pointTitleView;
	private TextView biTitleView;
	
	private RoundImageView iconImageView;
	private TextView nickTextView;
	private TextView hiRankView;
	private TextView hiBiView;
	private TextView hiPointView;

	private ImageView mPersonHeadBackground;

	private BaseActivity activity;

	/**
	 * The context must be a BaseActivity; it is cast here and later used to open activities and to
	 * create the RenderScript context.
	 */
	public PersonInfoView(Context context) {
		this.activity = (BaseActivity) context;
	}

	public void refreshView() {
		// The nickname comes from the API user when Global.isApiNormal() is true and from the
		// platform user otherwise; a missing or empty nickname leaves the current text unchanged.
		if (Global.isApiNormal()) {
			if (Global.getUser() != null && !TextUtils.isEmpty(Global.getUser().getNickname()))
				nickTextView.setText(Global.getUser().getNickname());
		} else {
			if (Global.getPlatformUser() != null && !TextUtils.isEmpty(Global.getPlatformUser().getNickName()))
				nickTextView.setText(Global.getPlatformUser().getNickName());
		}
		if (Global.getUser() != null) {
			// Concatenating with an empty string forces the String overload of setText, so a
			// number is never taken as a string resource id.
			hiRankView.setText("" + Global.getUser().getRank());
			hiBiView.setText("" + Global.getUser().getBalance());
			hiPointView.setText("" + Global.getUser().getvScore());

		}
		pointTitleView.setText("我的" + AppUtils.getScoreName());
		biTitleView.setText("我的" + AppUtils.getBalanceName());
	}

	public void refreshIcon() {
		if (Global.isApiNormal()) {
			if (Global.getUser() != null && Global.getUser().getLogo() != null) {
				refreshIconByUrl(Global.getUser().getLogo());
			}
		} else {
			if (Global.getPlatformUser() != null && !TextUtils.isEmpty(Global.getPlatformUser().getAvatar())) {
				refreshIconByUrl(Global.getPlatformUser().getAvatar());
			}
		}
	}

	// Crops the icon to a centered 3:1 (width:height) region
	private Bitmap generateProperIconBitmap() {
		int widthToHeight = 3;
		int clipFromX = 0;
		int clipFromY = 0;
		Bitmap originIconBitmap = null;
		Drawable iconDrawable = iconImageView.getDrawable();
		// Only bitmap and nine-patch drawables are handled. A nine-patch is first drawn at its
		// intrinsic size into a new bitmap, which uses a config with alpha unless the drawable
		// reports itself opaque.
		if(iconDrawable instanceof BitmapDrawable) {
			originIconBitmap = ((BitmapDrawable) iconDrawable).getBitmap();
		} else if(iconDrawable instanceof NinePatchDrawable) {
			originIconBitmap = 
	            Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(),
	            		iconDrawable.getIntrinsicHeight(),
	                    iconDrawable.getOpacity() != PixelFormat.OPAQUE
	                            ? Bitmap.Config.ARGB_8888
	                            : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(originIconBitmap);
			iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
					iconDrawable.getIntrinsicHeight());
			iconDrawable.draw(canvas);
		}
		int originIconWidth = originIconBitmap.getWidth();
		int originIconHeight = originIconBitmap.getHeight();
		int targetIconHeight;
		int targetIconWidth;

		// Whichever side is too long is trimmed. A 600x100 image gives 300x100 with clipFromX 150,
		// while a 100x100 image gives 100x33 (integer division) with clipFromY 33.
		if ((originIconHeight * widthToHeight) < originIconWidth) {
			targetIconHeight = originIconHeight;
			targetIconWidth = targetIconHeight * widthToHeight;
		} else {
			targetIconWidth = originIconWidth;
			targetIconHeight = targetIconWidth / widthToHeight;
		}
		// When the source is already exactly 3:1, such as 300x100, the first test matches,
		// clipFromX is 0, and the crop covers the whole bitmap.
		if ((targetIconHeight == originIconHeight)) {
			clipFromX = (originIconWidth - targetIconWidth) / 2;
		} else if ((targetIconWidth == originIconWidth)) {
			clipFromY = (originIconHeight - targetIconHeight) / 2;
		}
		Bitmap newIconBitmap = Bitmap
				.createBitmap(originIconBitmap, clipFromX, clipFromY, targetIconWidth, targetIconHeight);
		// Bitmap.createBitmap may return the source itself when the region is the whole immutable
		// bitmap. Copying here gives the caller its own bitmap, so recycling it in applyBlurIcon
		// does not recycle the one shown by the avatar view.
		if (newIconBitmap == originIconBitmap) {
			newIconBitmap = originIconBitmap.copy(originIconBitmap.getConfig(), false);
		}
		return newIconBitmap;
	}

	@SuppressLint("NewApi")
	private void applyBlurIcon() {
		float radius = 10.0f;

		// The blur runs only on API 17 and above, where ScriptIntrinsicBlur exists; on older
		// versions the background is left unchanged.
		if (Build.VERSION.SDK_INT > 16) {
			Bitmap targetIconBitmap = generateProperIconBitmap();
			// A mutable copy with the same size and config serves as the destination for
			// output.copyTo, which needs a bitmap matching the allocation's shape.
			Bitmap backgroundBitmap = targetIconBitmap.copy(targetIconBitmap.getConfig(), true);
			L.e("applyBlurIcon to targetIconBitmap: " + targetIconBitmap);
			RenderScript rs = RenderScript.create(activity);
			Allocation input = Allocation.createFromBitmap(rs, targetIconBitmap,
			Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
			Allocation output = Allocation.createTyped(rs, input.getType());
			ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			script.setRadius(radius);
			script.setInput(input);
			script.forEach(output);
			output.copyTo(backgroundBitmap);
			mPersonHeadBackground.setBackground(new BitmapDrawable(backgroundBitmap));
			// The cropped bitmap and all the RenderScript objects are released once the pixels are
			// copied out; only backgroundBitmap stays in use as the background.
			targetIconBitmap.recycle();
			input.destroy();
			output.destroy();
			script.destroy();
			rs.destroy();
		}
	}

	private void refreshIconByUrl(final String iconUrl) {
		if (!TextUtils.isEmpty(iconUrl)) {
			try {
				// Loading is asynchronous. The blur is built only in onLoadingComplete, after the
				// image is in iconImageView, and a failure shows the default icon without a blur.
				ImageUtils.displayImage(iconUrl, iconImageView, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						ImageView imageView = (ImageView) view;
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.drawable.activity_account_maleicon);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						applyBlurIcon();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			} catch (Exception e) {
				// An exception thrown while starting the load is logged with the URL and otherwise
				// ignored, which leaves the previous icon in place.
				L.s("PersonInfoView refreshIconByUrl e = " + e.toString() + "\niconUrl = " + iconUrl);
			}
		}
	}

	public RelativeLayout initView() {
		RelativeLayout containerLayout = (RelativeLayout) View.inflate(activity,
				R.layout.view_accountcenter_personinfo, null);
		mModify = (LinearLayout) containerLayout.findViewById(R.id.personinfo_modify_linearlayout);
		mModify.setTag("个人中心_修改资料");
		mModify.setOnClickListener(new BaseListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				UMengUtils.onChirenClick("修改资料");
				activity.openActivity(UpdateProfileActivity.class);
			}
		});
		
		pointTitleView = (TextView) containerLayout.findViewById(R.id.person_hipoint);
		biTitleView = (TextView) containerLayout.findViewById(R.id.person_hibi);
		
		iconImageView = (RoundImageView) containerLayout.findViewById(R.id.head_icon);
		iconImageView.setTag("个人中心_头像");
		iconImageView.setOnClickListener(new BaseListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				activity.openActivity(UpdateProfileActivity.class);
			}
		});
		nickTextView = (TextView) containerLayout.findViewById(R.id.base_nick);

		RelativeLayout hipointLayout = (RelativeLayout) containerLayout.findViewById(R.id.hi_point);
		hipointLayout.setTag("个人中心_我的Hi点" + AppUtils.getScoreName());
		hipointLayout.setOnClickListener(new BaseListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				UMengUtils.onChirenClick("我的Hi点");
				if (Global.isApiNormal()) {
					if (Global.getUser() != null && !TextUtils.isEmpty(Global.getUser().getNickname()))
						nickTextView.setText(Global.getUser().getNickname());
				} else {
					if (Global.getPlatformUser() != null && !TextUtils.isEmpty(Global.getPlatformUser().getNickName()))
						nickTextView.setText(Global.getPlatformUser().getNickName());
				}

				// Each of the three counters opens WebviewActivity with the page URL from the
				// matching Mobile entry: SCORE, BALANCE or RANK.
				Intent intent = new Intent(activity, WebviewActivity.class);
				intent.putExtra("url", Mobile.SCORE.getUrl());
				activity.startActivity(intent);
			}
		});
		RelativeLayout hibiLayout = (RelativeLayout) containerLayout.findViewById(R.id.hi_bi);
		hibiLayout.setTag("个人中心_我的Hi币");
		hibiLayout.setOnClickListener(new BaseListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				UMengUtils.onChirenClick("我的Hi币");

				Intent intent = new Intent(activity, WebviewActivity.class);
				intent.putExtra("url", Mobile.BALANCE.getUrl());
				activity.startActivity(intent);
			}
		});
		RelativeLayout hirankLayout = (RelativeLayout) containerLayout.findViewById(R.id.hi_rank);
		hirankLayout.setTag("个人中心_我的排名");
		hirankLayout.setOnClickListener(new BaseListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				UMengUtils.onChirenClick("我的排名");
				Intent intent = new Intent(activity, WebviewActivity.class);
				intent.putExtra("url", Mobile.RANK.getUrl());
				activity.startActivity(intent);
			}
		});

		// These lookups must stay ahead of the refreshView() call below, which writes into these
		// views.
		hiPointView = (TextView) containerLayout.findViewById(R.id.hi_point_num);
		hiBiView = (TextView) containerLayout.findViewById(R.id.hi_bi_num);
		hiRankView = (TextView) containerLayout.findViewById(R.id.hi_rank_num);
		mPersonHeadBackground = (ImageView) containerLayout.findViewById(R.id.personinfo_head_background);

		refreshView();
		return containerLayout;
	}
}
