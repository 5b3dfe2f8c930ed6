/*
 * Fetches the notes silently and passes the list both to the file-backed strategy and to the
 * caller's callback. AbstractDataLoader decides, from the strategy's expiry and stored value,
 * whether refresh(RefreshCallback) is reached at all.
 */
package io.cynoto.data.loader.impl;

import com.google.gson.reflect.TypeToken;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.Notification;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.strategy.FileStrategy;

import java.util.List;

/**
 * Loads the notes (GET /message/note) and caches them in the file "notification_list".
 */
public class NotificationLoader extends AbstractDataLoader<List<Notification>> {

	public NotificationLoader() {
		// The anonymous TypeToken subclass keeps the full List<Notification> type, so the cached
		// file is read back as Notification elements rather than untyped maps.
		super(new FileStrategy<List<Notification>>("notification_list", new TypeToken<List<Notification>>() {
		}.getType()));
	}

	@Override
	public void refresh(final RefreshCallback<List<Notification>> callback) {
		ApiGlobal.executeSilentApi(ApiType.TYPE_GET_NOTIFICATION, null, new SilentCallback<Notification>() {

			@Override
			public void call(CallResult<Notification> result) {
				// On failure the stored list stays and the callback gets onError.
				if (result.isSuccess()) {
					List<Notification> list = result.getObjList();
					// Saving before the callback runs means a getData() made from inside the
					// callback already sees the new list.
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
