package io.cynoto.data.loader.impl;

import io.cynoto.data.loader.DataLoader;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.strategy.Strategy;

/**
 * Base of the loaders: the data is kept by a Strategy (preferences or a cache file), and the
 * subclass fetches it from the server in refresh(RefreshCallback).
 */
public abstract class AbstractDataLoader<T> implements DataLoader<T> {

	protected Strategy<T> strategy;

	public AbstractDataLoader(Strategy<T> strategy) {
		this.strategy = strategy;
	}

	/**
	 * The stored value, or null when nothing usable is stored.
	 */
	@Override
	public T getData() {
		return strategy.load();
	}

	/**
	 * Fetches from the server whether or not the stored value has expired.
	 */
	@Override
	public void refresh() {
		refresh((RefreshCallback<T>) null);
	}

	/**
	 * Stores the given value without a request.
	 */
	@Override
	public void refresh(T obj) {
		strategy.save(obj);
	}

	@Override
	public void refresh(boolean isForce) {
		refresh(isForce, null);
	}

	/**
	 * Fetches when forced, when the stored value has expired or when nothing is stored; otherwise
	 * the callback gets the stored value.
	 */
	@Override
	public void refresh(boolean force, RefreshCallback<T> callback) {
		T data = null;
		if (!force && !strategy.isExpired()) {
			data = getData();
		}
		if (data == null) {
			refresh(callback);
		} else if (callback != null) {
			callback.call(data);
		}
	}

	@Override
	public abstract void refresh(RefreshCallback<T> callback);

}
