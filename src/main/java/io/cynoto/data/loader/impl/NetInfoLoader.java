package io.cynoto.data.loader.impl;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.NetInfo;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.strategy.SharedPreferencedStrategy;

/**
 * Loads the user's online note (GET /other/key_online) and keeps it in the preference
 * "net_info".
 */
public class NetInfoLoader extends AbstractDataLoader<NetInfo> {

	public NetInfoLoader() {
		super(new SharedPreferencedStrategy<NetInfo>(SharedPreferencesKeys.NET_INFO.getValue(), NetInfo.class));
	}

	@Override
	public void refresh(final RefreshCallback<NetInfo> callback) {
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_NET_NOTE, null, new UICallback<NetInfo>() {

			@Override
			public void call(CallResult<NetInfo> result) {
				// On failure the stored value stays and the callback gets onError.
				if (result.isSuccess()) {
					NetInfo netInfo = result.getObj();
					strategy.save(netInfo);
					if (callback != null) {
						callback.call(netInfo);
					}
				} else if (callback != null) {
					callback.onError();
				}
			}
		});
	}

}
