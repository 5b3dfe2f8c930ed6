package cn.com.qualezo.sdk.show.views;

/**
 * Mutable holder whose fields all start null; package code reads and writes them directly.
 */
public class AdStateHolder {
	Integer firstInteger=null;
	Integer secondInteger=null;
	Integer thirdInteger=null;
	Boolean firstFlag=null;
	Boolean secondFlag=null;
	
	Runnable pendingTask= null;

}
