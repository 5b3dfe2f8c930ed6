/*
 * Turns load results posted for an InterstitialAd2 into controller callbacks. A message with what
 * 1 carries the ad type and a material list in its bundle; the first material is stored on the
 * owner, its HTML is rebuilt for display, and success is reported. A message with what 2 reports
 * failure, as do a missing type, an empty list or a material without HTML. Other what values are
 * ignored.
 */
package cn.com.qualezo.sdk.show.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.qualezo.sdk.base.util.StringUtil;
import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.show.util.MraidHtmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理请求结果
 */
class BannerMessageHandler extends Handler {
    final InterstitialAd2 owner;

    BannerMessageHandler(InterstitialAd2 owner) {
		super();
		this.owner = owner;
	}

	@SuppressWarnings("unchecked")
	@Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                String adType = bundle.getString("ad_type");
                // The serializable stored under ad_material must be an ArrayList of MMaterial, or
                // the cast throws ClassCastException.
                List<MMaterial> mList = (ArrayList<MMaterial>) bundle
                        .getSerializable("ad_material");
                // 判断广告类型
                if (StringUtil.isEmptyCollection(mList)
                        || StringUtil.isEmptyString(adType)) {
                    if (owner.controllerListener != null) {
                        owner.controllerListener.onFailedToReceiveItstAd();
                    }
                    return;
                }
                // The material is stored on the owner, so the touch and web-bridge handlers read
                // this same material later.
                owner.material = mList.get(0);
                if (owner.material == null
                        || TextUtils.isEmpty(owner
                        .material.getcHtmlData())) {
                    if (owner.controllerListener != null) {
                        owner.controllerListener.onFailedToReceiveItstAd();
                    }
                    return;
                }
                // The built page replaces the raw HTML inside the material itself, so success is
                // reported only after the material holds the page to display.
                String htmlData = MraidHtmlUtil.buildAdHtml(owner.context, owner.material,
                        owner.adEntity);
                owner.material.setcHtmlData(htmlData);
                if (owner.controllerListener != null) {
                    owner.controllerListener.onReceivedItstAd();
                }
            } else if (msg.what == 2) {

                    if (owner.controllerListener != null) {
                        owner.controllerListener.onFailedToReceiveItstAd();
                    }

            }

        }
    }
}
