/*
 * Loader contract: getData returns the current data, and the refresh overloads reload it,
 * optionally forced or with a callback.
 */
package io.cynoto.data.loader;

public interface DataLoader<T> {

    public T getData();

    public void refresh();

    public void refresh(T obj);

    public void refresh(boolean isForce);

    public void refresh(RefreshCallback<T> callback);

    public void refresh(boolean force, RefreshCallback<T> callback);

}
