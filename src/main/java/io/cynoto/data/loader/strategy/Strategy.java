/*
 * Typed cache contract: load, save, and check whether the stored copy has expired.
 */
package io.cynoto.data.loader.strategy;

public interface Strategy<T> {

	public T load();

	public void save(T obj);

	public boolean isExpired();

}
