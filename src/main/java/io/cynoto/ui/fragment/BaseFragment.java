/*
 * Base fragment that shows network state and an unread-message badge in widgets its subclasses
 * bind. HomeActivity calls onRefreshWifiStatus, which picks one of four setWlan* methods from
 * NetWorkUtil and NetCheck results. Subclasses must assign mActivity, mWlanIcon, mWlanStatus and
 * mMsgCount before the methods that use them run.
 */
package io.cynoto.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.manager.MsgManager;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.NetWorkUtil;
import io.cynoto.utils.net.NetCheck;

public class BaseFragment extends Fragment implements HomeActivity.RefreshWifiStatus{
    
    protected CommonActivity mActivity;
    protected ImageView mMsgIcon;
    protected View mLayout;
    protected TextView mMsgCount;
    
    /**
     * These labels are non-final so the static block can swap them; the other status texts are
     * fixed literals.
     */
    public static String WLAN_TAG_NO_CYNOTO= "周围没有Hi-Wifi网络";
    public static String WLAN_TAG_HAVE_CYNOTO = "周围有Hi-Wifi网络";
    public static String WLAN_ENJOYING = "Hi-Wifi上网中";
    public ImageView mWlanIcon;
    public TextView mWlanStatus;
    
	public String indexWebviewUrl;
    static {
        if (AppUtils.isZentaria()) {
            WLAN_TAG_NO_CYNOTO = "周围没有智联云网网络";
            WLAN_TAG_HAVE_CYNOTO = "周围有智联云网网络";
            WLAN_ENJOYING = "智联云网上网中";
        }
    }
    
    
    
    
	public String getIndexWebviewUrl() {
		return indexWebviewUrl;
	}




	public void setIndexWebviewUrl(String indexWebviewUrl) {
		this.indexWebviewUrl = indexWebviewUrl;
	}




	/**
	 * On becoming visible the fragment registers its simple class name, e.g. "FactoryFragment",
	 * with mActivity, which must already be set.
	 */
	public void onHiddenChanged(boolean hidden){
        if(!hidden){
            this.mActivity.addActivityByName(getClass().getSimpleName(), null , null);
        }
        super.onHiddenChanged(hidden);
    }
    
    public void setWlanConnectedByMobile() {
        mWlanIcon.setImageResource(R.drawable.ic_connect_by_mobile);
        mWlanStatus.setText("移动数据上网中");
    }
    
    public void setWlanConnectedByCynoTo() {
        mWlanIcon.setImageResource(R.drawable.ic_connect_by_cynoto);
        mWlanStatus.setText(WLAN_ENJOYING);
    }
    
    public void setWlanConnectedByWlan() {
        mWlanIcon.setImageResource(R.drawable.ic_connect_by_other);
        mWlanStatus.setText("WLAN上网中");
    }
    
    public void setWlanDisConnected() {
        mWlanIcon.setImageResource(R.drawable.ic_unconnect);
        mWlanStatus.setText("未上网");
    }

    @Override
    public void onRefreshWifiStatus() {
        if (NetWorkUtil.isConnected()) {
            if (NetWorkUtil.isConnectedByWifi()) {
                if (NetCheck.getInstance().isAdmitNet()) {
                    if (NetCheck.getInstance().isCynoto()) {
                        setWlanConnectedByCynoTo();
                    } else {
                        setWlanConnectedByWlan();
                    }
                } else {
                    setWlanDisConnected();
                }
            } else {
                setWlanConnectedByMobile();
            }
        } else {
            setWlanDisConnected();
        }
    }
    
    public void refreshMessageCount(){
        // A count of 3 shows "3"; zero hides the badge with INVISIBLE, which keeps its space in
        // the layout.
        if (MsgManager.getmNewCount() > 0) {
            this.mMsgCount.setVisibility(View.VISIBLE);
            this.mMsgCount.setText(String.valueOf(MsgManager.getmNewCount()));
        } else {
            this.mMsgCount.setVisibility(View.INVISIBLE);
        }
    }
}
