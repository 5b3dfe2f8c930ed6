/*
 * Builds an event record as plain text: the event name in braces, then one brace-wrapped group of
 * key:value pairs. The constructor writes the name and six device and network attributes.
 * Subclasses supply a fixed name, and callers chain further setAttribute calls before reading the
 * text through getEventData.
 */
package io.cynoto.third.maxent;

import io.cynoto.utils.AppUtils;
import io.cynoto.utils.DeviceUtils;
import io.cynoto.utils.ErrorUtils;
import io.cynoto.utils.net.NetCheck;

/**
 * 
 *数据传送结构
 */
public class TrackEvent {

	private static final String TAG="TrackEvent";

	/**
	 * 每个Event都有一个名称String，和一个数据的结构体({ } , key:val...)
	 */
	public StringBuilder eventData=new StringBuilder();
	
	private String eventName;
	public TrackEvent(String eventName){

		// The six attributes are written in a fixed order. ap name is the Wi-Fi SSID only when
		// isAdmitNet() is true and is empty otherwise; factory and region are always empty.
		this.eventName=eventName;
		//事件名称
		eventData.append("{").append(eventName).append("}");
		//anp name,当前Wi-Fi热点名称 如果是移动网络下默认传null
		if(NetCheck.getInstance().isAdmitNet()){
			setAttribute(AttributeType.AP_NAME,NetCheck.getInstance().getSsid());
		}
		else
			setAttribute(AttributeType.AP_NAME,null);
		//factory,待定
		setAttribute(AttributeType.FACTORY,null);
		//region,待定
		setAttribute(AttributeType.REGION,null);
		//carrier name,当前运营商名称，如“中国移动”
		setAttribute(AttributeType.CARRIER_NAME,DeviceUtils.getCarrierName());
		//app verson,APP版本号如“5.9.0”
		setAttribute(AttributeType.APP_VERSION,AppUtils.getVersion()+"");
		//device type手机型号 如“小米1S”
		setAttribute(AttributeType.DEVICE_TYPE,DeviceUtils.getModel());
	}
	
	public String getEventName(){
		return eventName;
	}
	
	
	public void setEventData(StringBuilder data){
		this.eventData=data;
	}
	
	
	
	/**
	 * Each call logs the current text under TAG. setAttribute may swap in a new builder, so a
	 * reference taken earlier stops showing attributes added later.
	 */
	public StringBuilder getEventData(){
		ErrorUtils.error(TAG,"要传递的数据 == "+eventData.toString());
		return eventData;
	}
	
	/**
	 * A null value leaves the key with nothing after its colon. The first call opens the group.
	 * Later calls reopen it by dropping its closing brace, and the append after the branch closes
	 * it again.
	 */
	public TrackEvent setAttribute(AttributeType attr,String attrVal){
		String dataStr=eventData.toString();
		if(dataStr!=null){
			if(dataStr.indexOf(",")==-1){
				//此处进来标识当前第一次添加属性key,value
				eventData.append(",");
				eventData.append("{");
				eventData.append(attr.getValue());
				eventData.append(":");
				if(attrVal!=null){
					eventData.append(attrVal);
				}
				
			}
			else{
				// Example: "{APP LOADED},{ap name:X}" splits at its first comma, is rebuilt as
				// "{APP LOADED},{ap name:X,factory:" in a new builder, and is then closed to "{APP
				// LOADED},{ap name:X,factory:}".
				String []strings=dataStr.split(",", 2);
				//取得object的值,去掉}
				String str=strings[1].substring(0, strings[1].length()-1);
				//加入新的key:value
				str+=","+attr.getValue()+":";
				if(attrVal!=null)
					str+=attrVal;
				//object里面的键值对已经加完了,这下面开始是添加一个概括标记
				str=strings[0]+","+str;
				eventData=new StringBuilder(str);
			}
			eventData.append("}");//给当前加入的数据结束
		}
		return this;
	}
}
