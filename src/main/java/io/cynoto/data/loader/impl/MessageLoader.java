package io.cynoto.data.loader.impl;

import com.google.gson.reflect.TypeToken;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.Message;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.strategy.FileStrategy;

import java.util.List;

/**
 * Loads the news messages (GET /message/news) and caches them in the file "message_list".
 */
public class MessageLoader extends AbstractDataLoader<List<Message>> {

	public MessageLoader() {
		super(new FileStrategy<List<Message>>("message_list", new TypeToken<List<Message>>() {
		}.getType()));
	}

	@Override
	public void refresh(final RefreshCallback<List<Message>> callback) {
		ApiGlobal.executeSilentApi(ApiType.TYPE_GET_MESSAGE, null, new SilentCallback<Message>() {

			@Override
			public void call(CallResult<Message> result) {
				// On failure the stored list stays and the callback gets onError.
				if (result.isSuccess()) {
					List<Message> list = result.getObjList();
					strategy.save(list);
					if (callback != null) {
						callback.call(list);
					}
				} else if (callback != null) {
					callback.onError();
				}
			}
		});
	}

}
