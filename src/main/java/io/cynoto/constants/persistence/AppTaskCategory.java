/*
 * Three app task kinds that carry no value; their ordinals follow declaration order.
 */
package io.cynoto.constants.persistence;

/**
 * APP任务的分类：下载、安装或卸载
 */
public enum AppTaskCategory {

	DOWNLOAD, INSTALL, UNINSTALL
	
}
