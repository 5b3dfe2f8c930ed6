/*
 * Runs a heartbeat request without following redirects and turns the result into messages for the
 * handler. A redirect on a Dafeng SSID passes its Location address with
 * TYPE_CONNECTING_AUTHORPREVILEGE. Most other outcomes report ERROR_CONNECTING_DAFENG_CHECK_WIFI.
 * handleUrl and the no-argument handleNetError share isNeedCheck: when handleUrl sees a socket
 * timeout on a Dafeng SSID, handleNetError starts the whitelist check thread instead of reporting
 * failure.
 */
package io.cynoto.ui.activity.netconnector;

import android.util.Log;

import zentaria.hi.wifi.R;

import io.cynoto.global.Global;
import io.cynoto.network.dafengconnector.TelcomCheckWhiteThread;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.net.NetCheck;
import io.cynoto.utils.net.NetClient;
import io.cynoto.widget.base.BaseNetRequestThread;

import java.util.HashMap;
import java.util.Map;

public class DafengCheckWifiThread extends BaseNetRequestThread{
	private static final String TELCOM_CHECKLINK = "https://wlan.ct10000.com/health.jsp";//电信白名单检测地址
	/**
	 * Set only in handleUrl and read by the no-argument handleNetError. Nothing in this class
	 * resets it.
	 */
	boolean isNeedCheck=false;
	public DafengCheckWifiThread(NetWorkHandler handler, String link,
			HashMap<String, String> paramsMap, int type) {
		super(handler, link, paramsMap, type);
		setOnThreadListener(new ThreadListener() {

			@Override
			public HashMap<String, Object> handleUrl() {
				HashMap<String, Object> params = null;
				try {
					L.f("link:" + getLink() + "\nparam:" + getParamsMap()
							+ "\ntype:" + getType());
					params = NetClient.getUrlWithNoRedirect(getLink(), getParamsMap(),getType());
				} catch (Exception e) {
					//如果日志含有SocketTimeoutException
					String errorException="SocketTimeoutException";
					
					//1,大风网络
					//2,超时
					String errorContent=Log.getStackTraceString(e);
					// Both must hold: the SSID contains the Dafeng tag, and the stack trace text
					// mentions SocketTimeoutException. Matching the trace text also catches a
					// timeout that is wrapped as a cause.
					if(NetCheck.getInstance().getSsid().contains(AppUtils.getDafengWifiTag())
							&& errorContent.contains(errorException)){
						
						try {
							// arg2 100 marks the timeout. DafengNetWorkHandler.handleError shows
							// the timeout dialog only for that value, while connectDafengCheckWifi
							// sends arg2 0.
							mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_CHECK_WIFI,100).sendToTarget();
							isNeedCheck=true;//超时，准备白名单检测
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
						
					}
					
					
					e.printStackTrace();
				}

				// Null when the request threw.
				return params;
			}

			@SuppressWarnings("static-access")
			@Override
			public Object handleNetOk(String result,
					HashMap<String, String> header) {
				String  dafengFlag=Global.getAppConfig().getDafengWifiTag();
				// The first branch runs when the body lacks the first marker, unless it holds the
				// second marker on an SSID that begins with the configured tag. A null body always
				// takes it and sets admit-net true. A marker-free body on a non-matching SSID does
				// the same, while that case on a matching SSID only logs.
				if( (result == null || result.indexOf("hi-wifi.cn") < 0) &&
					!(dafengFlag!=null&&result!=null&&result.indexOf("ct10000.com")>=0&&
							NetCheck.getInstance().getSsid().indexOf(dafengFlag)==0)
					) {
					NetCheck.getInstance().setAdmitNet(true);
					try {
						connectDafengCheckWifi();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					try {
						L.e("CONNECTING_AUTHORPREVILEGE");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				return null;
			}

			@Override
			public Object handleNoAuthord() {
				connectDafengCheckWifi();
				return null;
			}

			@Override
			public Object handleNetError(String result) {
				try {
					connectDafengCheckWifi();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public Object handleRedirect(String result,
					HashMap<String, String> header,
					HashMap<String, String> paramsMap) {
				//从返回的重定向头部取出Location地址，交给后续请求使用
				String goto_address = null;
				// The Location header is read only on a Dafeng SSID, with a case-sensitive key
				// match. Otherwise goto_address stays null, the message is still sent, and
				// handleAuthPrevilege keeps its previous mLoginURL.
				String dafengWifiTag = AppUtils.getDafengWifiTag();
				if(dafengWifiTag!=null&&NetCheck.getInstance().getSsid().contains(dafengWifiTag)
						)
				{	
					if(header!=null){
						for (Map.Entry<String,String> entry : header.entrySet()) {
							if("Location".equals(entry.getKey())){
								goto_address =entry.getValue();
								break;
							}
						}
					}
				}
					
					try {
						//重定向，进入认证流程
						L.e("CONNECTING_AUTHORPREVILEGE");
						mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONNECTING_AUTHORPREVILEGE,goto_address).sendToTarget();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
			
				return null;
			}

			@Override
			public Object handleNetError() {
				// After a timeout, hands off to the whitelist check with request type 1 and skips
				// the failure report.
				if(isNeedCheck){
					TelcomCheckWhiteThread telcomCheckWhiteThread=new TelcomCheckWhiteThread(mNetWorkHandler, TELCOM_CHECKLINK, null, 1);
					telcomCheckWhiteThread.start();
				}else{
					// Without a timeout, a Dafeng SSID first shows the whitelist-check error text.
					// The check failure is then reported whatever the SSID.
					if(NetCheck.getInstance().getSsid().contains(Global.getAppConfig().getDafengWifiTag())){
						try {
							mNetWorkHandler.sendDefineMsg(Global.getBaseActivity().getResources().getString(R.string.netconnect_check_white_error));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					//连接失败
					try {
						connectDafengCheckWifi();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				return null;
			}
		});
	}
	/**
	 * Sends arg2 0, so DafengNetWorkHandler.handleError shows no dialog for it.
	 */
	protected void connectDafengCheckWifi() {
		mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_CHECK_WIFI,0).sendToTarget();
	}
}
