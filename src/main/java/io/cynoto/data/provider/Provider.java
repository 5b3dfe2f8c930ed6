package io.cynoto.data.provider;

/**
 * provider dao
 */
public interface Provider {

}
