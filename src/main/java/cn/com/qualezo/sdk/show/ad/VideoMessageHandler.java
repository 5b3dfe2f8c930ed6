/*
 * Converts load results posted for a VideoAd into a view and a controller callback. A plain
 * VideoAdView is created first for every message, so failure callbacks receive a non-null view.
 * Depending on the first material, the handler builds a VideoAdView2 for a downloaded video or an
 * HtmlAdView for image or html content, binds it through bindVideoView and reports it received.
 * Everything else reports failure.
 */
package cn.com.qualezo.sdk.show.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.qualezo.sdk.base.util.StringUtil;
import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.show.views.HtmlAdView;
import cn.com.qualezo.sdk.show.views.VideoAdView;
import cn.com.qualezo.sdk.show.views.VideoAdView2;

import java.util.ArrayList;
import java.util.List;

class VideoMessageHandler extends Handler {
    final VideoAd owner;

    VideoMessageHandler(VideoAd owner) {
        this.owner = owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            // Created for every message, including unknown what values, which get no callback; the
            // successful branches replace it with a more specific view.
            owner.videoView = new VideoAdView(owner.context);

            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                String adType = bundle.getString("ad_type");
                // Needs an ArrayList of MMaterial under ad_material, or the cast throws.
                List<MMaterial> mList = (ArrayList<MMaterial>) bundle
                        .getSerializable("ad_material");
                if (StringUtil.isEmptyCollection(mList)
                        || StringUtil.isEmptyString(adType)) {
                    if (owner.controllerListener != null) {
                        owner.controllerListener.onVideoFailedToReceiveAd(
                                owner.videoView);
                    }
                    return;
                }
                owner.material = mList.get(0);
                if (owner.material == null) {
                    if (owner.controllerListener != null) {
                        owner.controllerListener.onVideoFailedToReceiveAd(
                                owner.videoView);
                    }
                    return;
                }
                // A video type qualifies only with a non-empty local path. A video type without
                // one falls to the next check, where it fails unless it is also listed in
                // imageTypes or equals html.
                if (BaseController.videoTypes.contains(owner.material.getType())
                        && !TextUtils
                        .isEmpty(owner.material.getLocalPath())) {
                    owner.videoView = new VideoAdView2(owner.context);
                    owner.bindVideoView(owner.videoView);
                    if (owner.controllerListener != null) {
                        owner.controllerListener.onVideoReceived(owner.videoView);
                    }
                } else if (!(BaseController.imageTypes.contains(owner.material.getType()) || owner.material
                        .getType().equalsIgnoreCase("html"))
                        || TextUtils
                        .isEmpty(owner.material.getcHtmlData())) {
                    if (owner.controllerListener != null) {
                        owner.controllerListener.onVideoFailedToReceiveAd(
                                owner.videoView);
                    }
                    return;
                } else {
                    owner.videoView = new HtmlAdView(owner.context);
                    // 设置html倒计时时间
                    ((HtmlAdView) owner.videoView)
                            .setCountdownSeconds(owner.refreshTime);
                    // Binding comes after the countdown is set and before the success callback, so
                    // the listener receives a fully configured view.
                    owner.bindVideoView(owner.videoView);
                    if (owner.controllerListener != null) {
                        owner.controllerListener.onVideoReceived(owner.videoView);
                    }
                }

            } else if (msg.what == 2) {
                if (owner.controllerListener != null) {
                    owner.controllerListener.onVideoFailedToReceiveAd(
                            owner.videoView);
                }
            }

        }
    }
}
