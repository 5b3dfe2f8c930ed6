/*
 * Carries out commands from the full-screen ad's web page, attached to the dialog through
 * setOldSdkListener. Tracking events go to sendTrack, and click, web, video and system-open
 * requests start intents. Other commands show or hide the overlay, pause or resume the web view,
 * or start or stop playback, each only while the dialog is showing. URL arguments, except in
 * openbysystem, are URL-decoded as UTF-8 before use.
 */
package cn.com.qualezo.sdk.show.ad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.com.qualezo.sdk.base.enums.EtType;
import cn.com.qualezo.sdk.show.listener.MplusWebOldSdkListener;
import cn.com.qualezo.sdk.show.util.MplusDeviceActions;
import cn.com.qualezo.sdk.show.views.MplusBrowserView;
import cn.com.qualezo.sdk.util.MLogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

class WebSdkBridge implements MplusWebOldSdkListener {
    final FullScreenAd owner;

    WebSdkBridge(FullScreenAd owner) {
        this.owner = owner;
    }

    @Override
    public void actevt(EtType event) {
        // A NumberFormatException from sendTrack is logged; other exceptions reach the caller.
        try {
            this.owner.sendTrack(event);
        } catch (NumberFormatException e) {
            MLogUtil.addErrorLog("网页发送消息错误");
        }
    }

    @Override
    public void adClick(String url) {
        try {
            // A null or empty URL falls back to the ad entity's click URL; otherwise it is
            // decoded, so "a%20b" becomes "a b".
            if (url == null || url.length() <= 0) {
                this.owner.openUrl(this.owner.adEntity.getClickUrl());
                return;
            }
            this.owner.openUrl(URLDecoder.decode(url, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            this.owner.openUrl(this.owner.adEntity.getClickUrl());
        }
    }

    @Override
    public void addbookmark(String jsonData) {
        // The JSON is passed unchanged to addShortcut with the owner's context.
        MplusDeviceActions.addShortcut(this.owner.context, jsonData);
    }

    @Override
    public void addcalendar(String opt) {
    }

    @Override
    public void addpicture(String url) {
    }

    @Override
    public void closesensor() {
        // closesensor resumes the web view and opensensor pauses it.
        if (this.owner.dialog != null && this.owner.dialog.isShowing()) {
            this.owner.dialog.resumeWebView();
        }
    }

    @Override
    public void closeweb(String opt) {
        // browserView is static and shared, and is set to null after finishing so a second
        // closeweb does not finish it again.
        if (BaseController.browserView != null) {
            BaseController.browserView.finish();
            BaseController.browserView = null;
        }
    }

    @Override
    public void endblow() {
        if (this.owner.dialog != null && this.owner.dialog.isShowing()) {
            this.owner.dialog.hideOverlay();
        }
    }

    @Override
    public void loadsdkinfo(String ua) {
        if (this.owner.dialog != null && this.owner.dialog.isShowing()) {
            this.owner.dialog.stopPlayback();
        }
    }

    @Override
    public void openbysystem(String jsonStr) {
        // The page sends JSON with a "url" key; that URL is not decoded, no NEW_TASK flag is
        // added, and JSON errors are only printed.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(new JSONObject(jsonStr).getString("url")));
            this.owner.context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void opensensor() {
        if (this.owner.dialog != null && this.owner.dialog.isShowing()) {
            this.owner.dialog.pauseWebView();
        }
    }

    @Override
    public void openvideo(String url) {
        // An empty URL is ignored; the video/mp4 type directs the intent to a video player.
        if (url.length() > 0) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse(URLDecoder.decode(url, "utf-8")), "video/mp4");
                this.owner.context.startActivity(intent);
            } catch (Exception e) {
                MLogUtil.addErrorLog("播放video错误");
            }
        }
    }

    @Override
    public void openweb(String url) {
        try {
            MplusBrowserView.setAdEntity(this.owner.adEntity);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isopenweb", true);
            bundle.putBoolean("istransparent", this.owner.material.ismTransparent());
            bundle.putString("browserurl", URLDecoder.decode(url.toString(), "utf-8"));
            intent.putExtras(bundle);
            intent.setClass(this.owner.context, MplusBrowserView.class);
            this.owner.context.startActivity(intent);
        } catch (Exception e) {
            MLogUtil.addErrorLog("网页地址错误");
        }
    }

    @Override
    public void startblow() {
        // startblow shows the overlay and endblow hides it.
        if (this.owner.dialog != null && this.owner.dialog.isShowing()) {
            this.owner.dialog.showOverlay();
        }
    }

    @Override
    public void supports() {
        // supports starts playback and loadsdkinfo stops it; the ua argument is not used.
        if (this.owner.dialog != null && this.owner.dialog.isShowing()) {
            this.owner.dialog.startPlayback();
        }
    }

    @Override
    public void vibrate(String mill) {
    }
}
