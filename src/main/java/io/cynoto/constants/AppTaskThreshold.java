/*
 * Two app task intervals in milliseconds: INSTALL is 3,600,000 (one hour) and UNINSTALL is 10,000.
 */
package io.cynoto.constants;

public enum AppTaskThreshold {

	/**
	 * 安装时间间隔,单位毫秒,1小时
	 */
	INSTALL(3600*1000),
	/**
	 * 卸载间隔,单位毫秒,10秒
	 */
	UNINSTALL(10*1000);
	
	private int value;
	
	private AppTaskThreshold(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
}
