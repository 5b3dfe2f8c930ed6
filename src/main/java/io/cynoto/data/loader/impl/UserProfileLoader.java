/*
 * Keeps the current user profile both in the global holder and in shared preferences. Both refresh
 * paths set the global user first and then save it. The network path also records the net end time
 * and notifies the current base activity.
 */
package io.cynoto.data.loader.impl;

import android.util.Log;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.UserProfile;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.strategy.SharedPreferencedStrategy;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.utils.SharedPreferencesUtils;

/**
 * 用户信息数据加载器
 *
 */
public class UserProfileLoader extends AbstractDataLoader<UserProfile> {



	public UserProfileLoader() {
		// A cache time of 0 makes the stored profile count as expired once any millisecond has
		// passed since it was saved.
		super(new SharedPreferencedStrategy<UserProfile>(SharedPreferencesKeys.USER.getValue(), UserProfile.class,0));
	}

	@Override
	public void refresh(UserProfile obj) {
		Global.setUser(obj);
		strategy.save(obj);
	}
	
	@Override
	public void refresh(final RefreshCallback<UserProfile> callback) {
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_USER_PROFILE, null, new UICallback<UserProfile>() {
			
			@Override
			public void call(CallResult<UserProfile> result) {
				if(result.isSuccess()){
					Log.i("UserProfileLoader", "更新用户信息成功："+result.getObj());

					Global.setUser(result.getObj());
					strategy.save(result.getObj());
					
					// Reads the user back through Global.getUser(), so this depends on setUser
					// above running first.
					SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.NET_Time.getValue(), Global.getUser().getNetEndFull());
					
					if(Global.getBaseActivity()!=null){
						Global.getBaseActivity().sendMsg(BaseActivity.MSG_PROFILE);
					}
					
					if(callback != null) {
						callback.call(result.getObj());
					}
					
				}else{
					// On failure only a log line is written, and the callback is not called.
					Log.i("UserProfileLoader", "更新用户信息失败："+result.getErrorMsg());
				}
				
			}
		});
	}

	

}
