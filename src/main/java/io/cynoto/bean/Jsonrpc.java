package io.cynoto.bean;

/**
 * Answer of the platform /jsonrpc statistics call. No field of it is read yet.
 */
public class Jsonrpc {
}
