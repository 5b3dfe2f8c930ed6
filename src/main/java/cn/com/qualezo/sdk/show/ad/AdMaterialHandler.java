/*
 * Turns the result of an ad load, posted to the owner FullScreenAd's handler, into controller
 * listener callbacks. For message 1, the first serialized material becomes the owner's material.
 * Its HTML is rebuilt through MraidHtmlUtil with the owner's context and ad entity, and then
 * onFsReceived fires. An empty list or ad type, a null material, empty HTML, or message 2 each end
 * in onFsFailedToReceiveAd, and no callback is made when no controller listener is set.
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

class AdMaterialHandler extends Handler {

    /**
     * The handler writes the owner's material field directly, and clearState later reads that
     * field to build the dialog.
     */
    final FullScreenAd owner;

    AdMaterialHandler(FullScreenAd fullScreenAd) {
        this.owner = fullScreenAd;
    }

    @Override
    public void handleMessage(Message message) {
        if (message != null) {
            if (message.what == 1) {
                Bundle data = message.getData();
                String string = data.getString("ad_type");
                // Only element 0 of the list is used; any further materials are ignored.
                List list = (ArrayList) data.getSerializable("ad_material");
                if (!(StringUtil.isEmptyCollection(list) || StringUtil.isEmptyString(string))) {
                    // The material is stored before the HTML check, so a material with empty HTML
                    // stays on the owner even though failure is reported.
                    this.owner.material = (MMaterial) list.get(0);
                    if (this.owner.material != null && !TextUtils.isEmpty(this.owner.material.getcHtmlData())) {
                        String buildAdHtml = MraidHtmlUtil.buildAdHtml(this.owner.context, this.owner.material,
                                this.owner.adEntity);
                        // The HTML is replaced in place, so the dialog built later loads the
                        // wrapped page and not the raw data.
                        this.owner.material.setcHtmlData(buildAdHtml);
                        if (this.owner.controllerListener != null) {
                            this.owner.controllerListener.onFsReceived();
                            return;
                        }
                        return;
                    } else if (this.owner.controllerListener != null) {
                        this.owner.controllerListener.onFsFailedToReceiveAd();
                        return;
                    } else {
                        return;
                    }
                } else if (this.owner.controllerListener != null) {
                    this.owner.controllerListener.onFsFailedToReceiveAd();
                    return;
                } else {
                    return;
                }
            }
            // A message whose what is neither 1 nor 2 is ignored.
            if (message.what == 2 && this.owner.controllerListener != null) {
                this.owner.controllerListener.onFsFailedToReceiveAd();
            }
        }
    }
}
