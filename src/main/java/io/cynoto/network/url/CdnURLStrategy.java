/*
 * Maps a resource URL to the CDN by swapping the config's normal static prefix for its CDN prefix;
 * empty input or a missing config returns the URL unchanged.
 */
package io.cynoto.network.url;

import android.text.TextUtils;

import io.cynoto.global.Global;
import io.cynoto.utils.URLStrategy;

public class CdnURLStrategy implements URLStrategy {

	@Override
	public String getUrl(String resourceUrl) {
		return !TextUtils.isEmpty(resourceUrl) && Global.getAppConfig() != null ? resourceUrl.replace(Global.getAppConfig().getStaticNormal(), Global.getAppConfig().getStaticCdn()) : resourceUrl;
	}

}
