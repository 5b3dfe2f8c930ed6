/*
 * Holds nullable layout values, two flags and one pending task; a null field means the value has
 * not been set.
 */
package cn.com.qualezo.sdk.show.views;

public class AdStateHolder {
	Integer backgroundColor=null;
	Integer height=null;
	Integer width=null;
	Boolean useCustomClose=null;
	Boolean secondFlag=null;
	
	Runnable pendingTask= null;

}
