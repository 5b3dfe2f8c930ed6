package io.cynoto.bean;

/**
 * The WeChat binding part of the user profile. No field of it is read yet.
 */
public class WxResult {
}
