package io.cynoto.ui.activity.base;

/**
 * 回收资源接口
 */
public interface RecycleInterface {

    /** 回收本地资源数据**/
	void recycle();
}
