/*
 * Handles ad-fetch result messages posted to this Handler. Code 1 carries a bundle with an ad type
 * and a serialized list of materials, and code 2 means the fetch failed. On success the first
 * material's HTML is wrapped by MraidHtmlUtil and stored back into the material. If the banner
 * view has a parent, the view then gets the entity, the download-track URL and the material, with
 * the container size and the confirm-area rectangle. After that the controller listener hears
 * onBannerReceived; any empty input reports onBannerFailedToReceiveAd instead.
 */
package cn.com.qualezo.sdk.show.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.base.util.StringUtil;
import cn.com.qualezo.sdk.show.api.MplusBanner;
import cn.com.qualezo.sdk.show.util.MraidHtmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * banner消息接口实现类
 * @see android.os.Handler
 */
class BannerMessageHandler2 extends Handler {
	
	BannerAd banner;
	
	BannerMessageHandler2(BannerAd banner){this.banner = banner;}

	@Override
	public void handleMessage(Message msg) {
		if (msg != null) {
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				String adType = bundle.getString("ad_type");
				@SuppressWarnings("unchecked")
				List<MMaterial> mMaterials = (ArrayList<MMaterial>) bundle
						.getSerializable("ad_material");
				// An empty list or an empty type both count as failure, and only index 0 of the
				// list is used after this check.
				if (StringUtil.isEmptyCollection(mMaterials)
						|| StringUtil.isEmptyString(adType)) {
					if (banner.controllerListener != null) {
						banner.controllerListener.onBannerFailedToReceiveAd();
					}
				} else {
					banner.material = mMaterials.get(0);
					// 判断素材是否为空
					if (banner.material == null
							|| TextUtils.isEmpty(banner.material
									.getcHtmlData())) {
						// 向接入层发送失败消息
						if (banner.controllerListener != null) {
							banner.controllerListener.onBannerFailedToReceiveAd();
						}
					} else {
						String adHtml = MraidHtmlUtil.buildAdHtml(banner.context,
								banner.material, banner.adEntity);
						// The raw HTML is replaced by the built page, so the material handed to
						// the view carries the full markup.
						banner.material.setcHtmlData(adHtml);

						// When the view has no parent, nothing is loaded, but onBannerReceived
						// below still fires.
						if (banner.bannerView.getParent() != null) {
							// Width and height stay 0 unless the parent is an MplusBanner with
							// layout params. For example, params of 320 by 50 give width 320 and
							// height 50.
							int width = 0;
							int height = 0;
							if (banner.bannerView.getParent() instanceof MplusBanner) {
								MplusBanner adView = (MplusBanner) banner.bannerView
										.getParent();
								if (adView.getLayoutParams() != null) {
									width = adView.getLayoutParams().width;
									height = adView.getLayoutParams().height;
								}
							}

							int r_x = 0;
							int r_y = 0;
							int r_width = 0;
							int r_height = 0;
							// Each confirm-area value is parsed only when non-null, so a null one
							// leaves 0. A non-numeric string makes Integer.valueOf throw
							// NumberFormatException out of handleMessage.
							if (banner.adEntity.getConfirmX() != null) {
								r_x = Integer.valueOf(banner.adEntity.getConfirmX());
							}
							if (banner.adEntity.getConfirmY() != null) {
								r_y = Integer.valueOf(banner.adEntity.getConfirmY());
							}
							if (banner.adEntity.getConfirmWidth() != null) {
								r_width = Integer.valueOf(banner.adEntity
										.getConfirmWidth());
							}
							if (banner.adEntity.getConfirmHeight() != null) {
								r_height = Integer.valueOf(banner.adEntity
										.getConfirmHeight());
							}

							// The entity is set and the download-track URL loaded before
							// setMaterial receives the size and the area.
							banner.bannerView.setAdEntity(
									banner.adEntity);
							banner.bannerView.loadUrl(banner.downloadTrack);
							banner.bannerView.setMaterial(
									banner.material, width, height, r_x, r_y,
									r_width, r_height);
						}
						// 向接入调用者发送成功消息
						if (banner.controllerListener != null) {
							banner.controllerListener.onBannerReceived();
						}
					}
				}
			} else if (msg.what == 2) {
				if (banner.controllerListener != null) {
					banner.controllerListener.onBannerFailedToReceiveAd();
				}
			}
		}
	}

}
