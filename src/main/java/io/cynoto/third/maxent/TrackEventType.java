/*
 * Lists the event kinds used as TrackEvent names. Each constant holds the upper-case text that
 * event subclasses pass to the TrackEvent constructor, which writes it between the braces at the
 * start of the event string.
 */
package io.cynoto.third.maxent;

public enum TrackEventType {

	APP_LOGIN("APP LOGIN"),

	SCORE_GRANTED("SCORE GRANTED"),
	
	SCORE_CONSUMED("SCORE CONSUMED"),
	
	PAGE_VIEWED("PAGE VIEWED"),
	
	VIEW_ACTION("VIEW ACTION"),
	
	CPA_ACTIVATED("CPA ACTIVATED"),
	
	PAYMENT("PAYMENT"),
	
	APP_LOADED("APP LOADED"),
	
	CPA_DOWNLOADED("CPA DOWNLOADED"),
	
	CPA_INSTALLED("CPA INSTALLED"),
	
	CPA_UNINSTALLED("CPA UNINSTALLED"),
	
	USER_REGISTERED("USER REGISTERED"),
	
	THRID_PARTY_APP_ACTIVATED("3RD PARTY APP ACTIVATED(or INSTALLED?)");
	
	private final String value;
	
	private TrackEventType(String value){
		this.value=value;
	}
	
	
	public String getValue() {
		return value;
	}
	
	
}
