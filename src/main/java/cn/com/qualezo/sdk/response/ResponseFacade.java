/*
 * Public entry for turning server response text into init data or an ad entity; both calls
 * delegate to the package-private ResponseParser and can return null.
 */
package cn.com.qualezo.sdk.response;

import cn.com.qualezo.sdk.base.entity.MAdEntity;
import cn.com.qualezo.sdk.base.entity.MInitData;

public class ResponseFacade {

	public static MInitData parseInitData(String response) {
		return ResponseParser.parseInitData(response);
	}

	public static MAdEntity parseAdEntity(String response) {
		return ResponseParser.parseAdEntity(response);
	}
}
