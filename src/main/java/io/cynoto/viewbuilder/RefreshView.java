/*
 * Overlay that switches between an animated loading image and a retry panel, both taken from an
 * inflated layout. The host context must be a CommonActivity, because it is cast to one and used
 * for inflation and toasts. showLoad, showRefresh and hide move the overlay between states, and
 * the frame animation is stopped whenever the loading image is hidden. A tap on the retry button
 * reaches the registered RefreshCallBack only when a network connection is reported.
 */
package io.cynoto.viewbuilder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import zentaria.hi.wifi.R;

import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.utils.NetWorkUtil;

public class RefreshView extends FrameLayout {
    
    private CommonActivity mActivity;
    
    private ImageView mLoading;
    private LinearLayout mRefreshLayout;
    private Button mRefreshBtn;
    private RefreshCallBack mCallBack;
    private AnimationDrawable mAnimDrawable;
    
    public RefreshView(Context context) {
        this(context, null);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        // A context that is not a CommonActivity makes this cast throw ClassCastException, so the
        // view cannot be built from any other context.
        mActivity = (CommonActivity) context;
        initView();
    }

    public void setCallBack(RefreshCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void showLoad() {
        this.setVisibility(View.VISIBLE);
        
        mRefreshLayout.setVisibility(View.INVISIBLE);
        mLoading.setVisibility(View.VISIBLE);
        
        startAnim();
    }
    
    public void startAnim() {
        // Checked first so that a second showLoad call leaves an animation that is already playing
        // untouched.
        if (!mAnimDrawable.isRunning()) {
            mAnimDrawable.start();
        }
    }
    
    public void stopAnim() {
        if (mAnimDrawable.isRunning()) {
            mAnimDrawable.stop();
        }
    }
    
    public void showRefresh() {
        // Stopped before the panels switch so that the hidden loading frames do not keep
        // animating.
        stopAnim();
        
        this.setVisibility(View.VISIBLE);
        
        mRefreshLayout.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.INVISIBLE);
    }
    
    public boolean isRefreshShown() {
        return (mRefreshLayout.getVisibility() == View.VISIBLE);
    }
    
    @Override
    public boolean isShown() {
        return (getVisibility() == View.VISIBLE);
    }
    
    public boolean isLoadingShown() {
        return (mLoading.getVisibility() == View.VISIBLE);
    }
    
    public void show() {
        this.setVisibility(View.VISIBLE);
    }
    
    public void hide() {
        stopAnim();
        // INVISIBLE rather than GONE keeps the overlay's space in its parent's layout.
        this.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        View view = View.inflate(mActivity, R.layout.layout_refreshview, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.addView(view, lp);
        
        mLoading = (ImageView) view.findViewById(R.id.loading);
        mRefreshLayout = (LinearLayout) view.findViewById(R.id.refresh_layout);
        mRefreshBtn = (Button) view.findViewById(R.id.refresh_btn);
        
        // The drawable set on the loading ImageView in layout_refreshview must be an
        // AnimationDrawable, or this cast throws during construction.
        mAnimDrawable = (AnimationDrawable) mLoading.getDrawable();
        
        mRefreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback the tap does nothing. When offline, the callback is skipped
                // and a net_error toast is shown instead.
                if (mCallBack != null) {
                    if (NetWorkUtil.isConnected()) {
                        mCallBack.onRefresh();
                    } else {
                        mActivity.showToast(R.string.net_error);
                    }
                }
            }
        });
    }

    /**
     * Only onRefresh is called from this class.
     */
    public interface RefreshCallBack {
        public void onRefresh();
        public void onSuccess();
        public void onError();
    }
}
