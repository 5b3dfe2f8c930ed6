/*
 * Turns the controller's success and failure messages into focus listener callbacks on the thread
 * that created the handler. On success it reads the ad type and material list from the Bundle,
 * stores the list on the controller, picks a display material and an optional text material, then
 * builds and binds a CreativeBannerView. Every other outcome reports a failure with the current
 * focusView.
 */
package cn.com.qualezo.sdk.show.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.qualezo.sdk.base.util.StringUtil;
import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.show.views.CreativeBannerView;

import java.util.ArrayList;

class FocusMessageHandler extends Handler {
    final FocusController controller;

    /**
     * The no-argument Handler constructor binds to the Looper of the creating thread, so the
     * controller must be created on a thread that has one.
     */
    FocusMessageHandler(FocusController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            if (msg.what == this.controller.msgSuccess) {
                Bundle data = msg.getData();
                MMaterial imgMaterial = null;
                MMaterial textMaterial = null;
                String type = data.getString("ad_type");
                this.controller.materials = (ArrayList) data.getSerializable("ad_material");
                // An empty material list or ad type is reported as a failure.
                if (StringUtil.isEmptyCollection(this.controller.materials) || StringUtil.isEmptyString(type)) {
                    if (this.controller.focusListener != null) {
                        this.controller.focusListener.onFocusFailedToReceiveAd(this.controller.focusView);
                    }

                    return;
                }

                // Later matches overwrite earlier ones: with a png and then an html material both
                // holding HTML data, the html one is shown.
                for (Object o : this.controller.materials) {
                    MMaterial material = (MMaterial) o;
                    // Image types match case-sensitively and "html" ignoring case; an image or
                    // html material with no HTML data is skipped.
                    if (BaseController.imageTypes.contains(material.getType()) || material.getType().equalsIgnoreCase("html")) {
                        if (!TextUtils.isEmpty(material.getcHtmlData())) {
                            imgMaterial = material;
                        }
                    } else if (material.getType().equalsIgnoreCase("txt")) {
                        textMaterial = material;
                    }
                }

                // Without a display material the load fails, even when a text material was found.
                if (imgMaterial != null) {
                    this.controller.focusView = new CreativeBannerView(this.controller.context, imgMaterial, textMaterial);
                    this.controller.focusView.setLabelGravity(this.controller.focusIndex);
                    this.controller.bindFocusView(this.controller.focusView);
                    if (this.controller.focusListener != null) {
                        this.controller.focusListener.onFocusReceived(this.controller.focusView);
                    }
                } else if (this.controller.focusListener != null) {
                    this.controller.focusListener.onFocusFailedToReceiveAd(this.controller.focusView);
                }
            } else if (msg.what == this.controller.msgFailure && this.controller.focusListener != null) {
                this.controller.focusListener.onFocusFailedToReceiveAd(this.controller.focusView);
            }
        }

    }
}
