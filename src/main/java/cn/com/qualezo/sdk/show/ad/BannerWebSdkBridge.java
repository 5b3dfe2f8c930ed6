/*
 * Carries commands from the ad's web page to its InterstitialAd2 owner. Event reports go to
 * sendTrack, and click and web requests open URLs after UTF-8 decoding. System and video requests
 * start ACTION_VIEW intents, while bookmark and vibrate requests go to MplusDeviceActions. The
 * dialog commands act only while the owner's dialog exists and is showing, and are ignored
 * otherwise.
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

/**
 * 网页SDK交互接口
 */
class BannerWebSdkBridge implements MplusWebOldSdkListener {

    final InterstitialAd2 owner;

    BannerWebSdkBridge(InterstitialAd2 owner) {
        this.owner = owner;
    }

    @Override
    public void actevt(EtType event) {
        try {
            // A NumberFormatException from sending the track is logged instead of propagating.
            owner.sendTrack(event);
        } catch (NumberFormatException e) {
            MLogUtil.addErrorLog("网页发送消息错误");
        }

    }
    @Override
    public void adClick(String url) {
        try {
            // A non-empty url is decoded first, so %2F becomes /. A null or empty url, or a
            // decoding failure, falls back to the ad entity's click URL.
            if (url != null && url.length() > 0) {
                String decodedUrl = URLDecoder.decode(url, "utf-8");
                owner.openUrl(decodedUrl);
            } else {
                owner.openUrl(owner.adEntity.getClickUrl());
            }
        } catch (UnsupportedEncodingException e) {
            owner.openUrl(owner.adEntity.getClickUrl());
        }

    }

    @Override
    public void addbookmark(String title) {
        MplusDeviceActions.addShortcut(owner.context, title);
    }

    @Override
    public void addcalendar(String opt) {

    }

    @Override
    public void addpicture(String url) {

    }

    @Override
    public void closesensor() {
        // closesensor resumes the dialog's web view and opensensor pauses it; both require the
        // dialog to be showing.
        if (owner.dialog != null && owner.dialog.isShowing()) {
            owner.dialog.resumeWebView();
        }
    }

    @Override
    public void closeweb(String opt) {
        // browserView is shared on BaseController; clearing it after finish makes a repeated
        // closeweb do nothing.
        if (BaseController.browserView != null) {
            BaseController.browserView.finish();
            BaseController.browserView = null;
        }
    }

    @Override
    public void endblow() {
        if (owner.dialog != null && owner.dialog.isShowing()) {
            owner.dialog.hideOverlay();
        }
    }

    @Override
    public void loadsdkinfo(String ua) {
        // The ua argument is not used; only dialog visibility and a non-null ad entity decide
        // whether postPause runs.
        if (owner.dialog != null && owner.dialog.isShowing()
                && owner.adEntity != null) {
            owner.dialog.postPause();
        }
    }

    @Override
    public void openbysystem(String url) {
        try {

            // The argument is a JSON object whose url field holds the target, such as
            // {"url":"..."}. Malformed JSON or a missing url field throws JSONException, which is
            // only printed.
            JSONObject object = new JSONObject(url);
            String setUrl = object.getString("url");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and the selector leaves resolution to whatever handles a
            // browsable ACTION_VIEW for this URI.
            intent.setComponent(null);
            intent.setSelector(null);
            Uri uri = Uri.parse(setUrl);
            intent.setData(uri);
            owner.context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void opensensor() {
        if (owner.dialog != null && owner.dialog.isShowing()) {
            owner.dialog.pauseWebView();
        }
    }

    @Override
    public void openvideo(String opt) {
        if (opt.length() > 0) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The decoded URL is typed video/mp4 for the viewing intent; any failure,
                // including decoding, is logged.
                Uri playerUrl = Uri.parse(URLDecoder.decode(opt, "utf-8"));
                intent.setDataAndType(playerUrl, "video/mp4");
                owner.context.startActivity(intent);
            } catch (Exception e) {
                MLogUtil.addErrorLog("播放video错误");
            }
        }
    }

    @Override
    public void openweb(String url) {
        try {
            MplusBrowserView.setAdEntity(owner.adEntity);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            // Unlike the click path, this launch sets isopenweb and decodes the url. A null
            // material or a bad encoding throws, and the error is only logged.
            bundle.putBoolean("isopenweb", true);
            bundle.putBoolean("istransparent",
                    owner.material.ismTransparent());
            bundle.putString("browserurl",
                    URLDecoder.decode(url.toString(), "utf-8"));
            intent.putExtras(bundle);
            intent.setClass(owner.context, MplusBrowserView.class);
            owner.context.startActivity(intent);
        } catch (Exception e) {
            MLogUtil.addErrorLog("网页地址错误");
        }
    }

    @Override
    public void startblow() {
        if (owner.dialog != null && owner.dialog.isShowing()) {
            owner.dialog.showOverlay();
        }
    }

    @Override
    public void supports() {
        if (owner.dialog != null && owner.dialog.isShowing()) {
            owner.dialog.postResume();
        }
    }

    @Override
    public void vibrate(String mill) {
        MplusDeviceActions.vibrate(owner.context, mill);
    }

}
