/*
 * Lists the attribute keys a TrackEvent may carry. Each constant holds the lower-case,
 * space-separated text that setAttribute writes in front of the colon in the event string.
 */
package io.cynoto.third.maxent;

public enum AttributeType {

	AP_NAME("ap name"),
	
	FACTORY("factory"),//待定 
	
	REGION("region"),//待定
	
	CARRIER_NAME("carrier name"),
	
	APP_VERSION("app version"),
	
	DEVICE_TYPE("device type"),
	
	REASON("reason"),
	
	PAGE_TITLE("page title"),
	
	EVENT_TITLE("event title"),
	
	CPA_NAME("cpa name"),
	
	PAYMENT_CHANNEL("payment channel"),

	CAMPAIGN("campaign");
	
	
	private final String value;

	
	private AttributeType(String val){
		this.value = val;
	}
	
	
	public String getValue(){
		return value;
	}
	
	
}
