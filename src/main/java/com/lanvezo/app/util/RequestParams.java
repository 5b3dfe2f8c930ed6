package com.lanvezo.app.util;

import java.util.Map;

/**
 * RequestParams类
 *
 */
public final class RequestParams {
	/**
	 * 提交方式POST, GET
	 */
	public String method;

	/**
	 * 提交网址
	 */
	public String url;

	/**
	 * 请求参数
	 */
	public Map<String, String> params;

	/**
	 * 请求post内容
	 */
	public String body;

	/**
	 * 编码
	 */
	public String contentType;

	/**
	 * 超时时间
	 */
	public int timeout;
}
