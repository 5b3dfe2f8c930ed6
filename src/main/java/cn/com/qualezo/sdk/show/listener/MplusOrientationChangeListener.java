/*
 * Callback notified with an int device orientation value.
 */
package cn.com.qualezo.sdk.show.listener;

public interface MplusOrientationChangeListener {
	
	public void onOrientationChanged(int device_orientation);

}
