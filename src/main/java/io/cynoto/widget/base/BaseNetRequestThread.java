/*
 * Background request template. run asks the ThreadListener for a response map, then dispatches on
 * its status code to the listener's success, redirect, unauthorized or error callback. The map is
 * read under the keys "status_code", "result" and "head", and callback return values are ignored.
 * The connect methods run a payment-progress check, then post a connection error message tagged by
 * step to the NetWorkHandler when one was supplied.
 */
package io.cynoto.widget.base;

import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.ui.activity.netconnector.NetWorkHandler;
import io.cynoto.ui.activity.netconnector.NormalNetWorkHandler;
import io.cynoto.utils.AlipayUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.WeiXinUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Set;

/**
 * 连接web的线程模板
 */
public class BaseNetRequestThread extends Thread{

	/**
	 * May be null; every post below checks it first.
	 */
	protected NetWorkHandler mNetWorkHandler;
	
	private int type;
	/**
	 * Passed on to handleRedirect and not read anywhere else in this class.
	 */
	private HashMap<String, String> paramsMap;

	private String link;
	
	
	private ThreadListener onThreadListener;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public HashMap<String, String> getParamsMap() {
		return paramsMap;
	}

	public void setParamsMap(HashMap<String, String> paramsMap) {
		this.paramsMap = paramsMap;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setOnThreadListener(ThreadListener onThreadListener) {
		this.onThreadListener = onThreadListener;
	}
	
	public interface ThreadListener{
		/**
		 * 请求联网地址
		 */
		public HashMap<String, Object> handleUrl();
		/**
		 * 联网不带重定向请求回调处理
		 */
		public Object handleNetOk(String htmlResult,HashMap<String, String> resultHeadMap);
		
		/**
		 * 联网错误的时候返回的数据
		 */
		public Object handleNetError(String htmlResult);
		/**
		 * 联网错误的时候返回的数据，无参数
		 */
		public Object handleNetError();
		
		/**
		 * 重定向逻辑处理之后的数据
		 */
		public Object handleRedirect(String htmlResult,HashMap<String, String> resultHeadMap,HashMap<String, String> paramsMap);
		/**
		 * 无权限的时候返回的数据
		 */
		public Object handleNoAuthord();
		
	}
	
	/**
	 * Only stores the arguments. The listener must be set with setOnThreadListener before start,
	 * or run returns at once.
	 */
	public BaseNetRequestThread(NetWorkHandler mNetWorkHandler,String link, HashMap<String, String> paramsMap,
	                            int type) {
		this.mNetWorkHandler = mNetWorkHandler;
		
		this.link = link;
		this.paramsMap = paramsMap;
		this.type = type;
		
	}
	
	@Override
	public void run() {
		super.run();
		
		// With no listener, no request is made.
		if(onThreadListener == null)
			return;
		
		HashMap<String, Object> backMap = onThreadListener.handleUrl();
		
		//网络连接有问题
		if(backMap == null || backMap.get("status_code") == null){
			// Only the two handleNetError calls are wrapped. An exception from any other callback
			// leaves run uncaught and ends the thread.
			try {
				onThreadListener.handleNetError();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		
		// The status may be an Integer or a String, since it goes through String.valueOf.
		// Non-numeric text throws NumberFormatException here and ends the thread.
		int status_code = Integer.parseInt(String.valueOf(backMap.get("status_code")));
		L.s("BaseNetRequestThread status:" + status_code);
		//返回状态码
		Set<String> keys = backMap.keySet();
		for (String key : keys) {
			L.s("BaseNetRequestThread map key:" + key + " value:" + backMap.get(key));
		}
		
		//200成功
		if(HttpURLConnection.HTTP_OK == status_code){
			// The head value is cast unchecked. A missing result arrives as the text "null",
			// because String.valueOf(Object) turns null into that string.
			onThreadListener.handleNetOk(String.valueOf(backMap.get("result")), (HashMap<String, String>) backMap.get("head"));
		}
		//重定向
		else if(HttpURLConnection.HTTP_MOVED_TEMP == status_code || 
				HttpURLConnection.HTTP_MOVED_PERM == status_code || 
				HttpURLConnection.HTTP_SEE_OTHER == status_code || 
				307 == status_code){
			
			// Statuses 301, 302, 303 and 307 land here together with the request's paramsMap. 307
			// is written as a literal because HttpURLConnection defines no constant for it.
			onThreadListener.handleRedirect(String.valueOf(backMap.get("result")), (HashMap<String, String>) backMap.get("head"), paramsMap);
			
		}
		//无授权
		else if(HttpURLConnection.HTTP_UNAUTHORIZED == status_code){
			
			// Only 401 comes here; 403 and every other unlisted code fall through to the error
			// branch.
			onThreadListener.handleNoAuthord();
		
		}else{
			
			// Every other status goes to handleNetError with the response body, or null when
			// none was read.
			try {
				onThreadListener.handleNetError(backMap.get("result") == null ? null
						: String.valueOf(backMap.get("result")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 连接网关
	 */
	public void connectNormalGetGate() {
		// Each connect method runs this check before posting, so the check happens even when no
		// handler exists.
		checkWeixinPay();
		// The message carries TYPE_CONN_EROOR_CONTROLER as what, the step code as arg1 and 0 as
		// arg2. It is handled on the handler's thread, not on this one.
		if(mNetWorkHandler != null)
			mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER,
											NormalNetWorkHandler.ERROR_CONNECTING_NORMAL_GET_GATE, 0)
							.sendToTarget();
	}
	
	/**
	 * 连接认证狗
	 */
	public void connectNormalCertifyDog() {
		checkWeixinPay();
		if(mNetWorkHandler != null)
			mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER,
											NormalNetWorkHandler.ERROR_CONNECTING_NORMAL_CERTIFY_DOG, 0)
							.sendToTarget();
	}
	
	/**
	 * 连接许可网关
	 */
	public void connectNormalCertifyGate() {
		checkWeixinPay();
		if(mNetWorkHandler != null)
			mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER,
											NormalNetWorkHandler.ERROR_CONNECTING_NORMAL_CERTIFY_GATE, 0)
							.sendToTarget();
	}
	
	
	/**
	 * 检测wifi登录入口
	 */
	public void connectCheckWifi(){
	    checkWeixinPay();
		if(mNetWorkHandler !=null)
			mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER,
					NetWorkHandler.ERROR_CONNECTING_CHECKWIFI, 0).sendToTarget();
	}
	 /**
	  * When the first stored flag is false, nothing happens. When it is true, the second flag
	  * picks which of two progress-closing helpers runs, each called with true.
	  */
	 public void checkWeixinPay(){
     
        if( SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.ISALIWEIXINPAY.getValue())){
        
            if(SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.STARTWEIXIN.getValue())){
            
                WeiXinUtils.closeWeixinProgress(true);
            }else{
                AlipayUtils.closeAlipayProgress(true);
            }
            
        } 
     }
	 
}
