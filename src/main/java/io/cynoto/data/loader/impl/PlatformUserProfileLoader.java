package io.cynoto.data.loader.impl;

import io.cynoto.api.CallResult;
import io.cynoto.api.PlatformApiMethodUtils;
import io.cynoto.api.UICallback;
import io.cynoto.bean.AutoAuth;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.strategy.SharedPreferencedStrategy;
import io.cynoto.global.Global;
import io.cynoto.utils.SharedPreferencesUtils;

/**
 * 平台用户信息数据加载器: queries the platform user (query_user_info with the stored user_id and
 * user_token) and keeps it in the preference "platform_user_json".
 */
public class PlatformUserProfileLoader extends AbstractDataLoader<AutoAuth.AutoAuthData> {

	public PlatformUserProfileLoader() {
		// As for UserProfileLoader, a cache time of 0 makes every save expire at once.
		super(new SharedPreferencedStrategy<AutoAuth.AutoAuthData>(SharedPreferencesKeys.PLATFORM_USER.getValue(),
				AutoAuth.AutoAuthData.class, 0));
	}

	@Override
	public void refresh(AutoAuth.AutoAuthData obj) {
		// Sets the global platform user and also persists it, without a request.
		Global.setPlatformUser(obj);
		strategy.save(obj);
	}

	@Override
	public void refresh(final RefreshCallback<AutoAuth.AutoAuthData> callback) {
		String userId = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_ID.getValue());
		String userToken = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_TOKEN.getValue());
		PlatformApiMethodUtils.getInstance().queryUserInfo(userId, userToken, new UICallback<AutoAuth>() {

			@Override
			public void call(CallResult<AutoAuth> result) {
				// The platform answers return code "0" on success.
				AutoAuth auth = result.getObj();
				if (result.isSuccess() && auth != null && "0".equals(auth.getReturnCode()) && auth.getData() != null) {
					AutoAuth.AutoAuthData data = auth.getData();
					Global.setPlatformUser(data);
					strategy.save(data);
					if (callback != null) {
						callback.call(data);
					}
				} else if (callback != null) {
					callback.onError();
				}
			}
		});
	}

}
