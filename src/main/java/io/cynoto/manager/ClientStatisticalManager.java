/*
 * Enum singleton that turns statistics records into service events: each add method tags its
 * record with one StatisticalType, and send serializes the record to JSON and fires a STATISTICAL
 * event carrying the type value and the JSON text.
 */
package io.cynoto.manager;

import io.cynoto.bean.AdViewStatis;
import io.cynoto.bean.statistical.ApiStatis;
import io.cynoto.bean.statistical.ClickStatis;
import io.cynoto.bean.statistical.Download;
import io.cynoto.bean.statistical.ImageShowStatis;
import io.cynoto.bean.statistical.TestNetInfo;
import io.cynoto.constants.aidl.ServiceEventType;
import io.cynoto.constants.aidl.StatisticalType;
import io.cynoto.global.Global;
import io.cynoto.third.gson.Builder;

import java.util.HashMap;
import java.util.Map;

public enum ClientStatisticalManager {
    instance;

    private void send(StatisticalType type, Object val) {
        // Null records are dropped without firing any event.
        if (val != null) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("type", type.getValue());
            // Example: a click record becomes a map whose type is CLICK's value and whose val is
            // the record's JSON string.
            data.put("val", Builder.DEFAULT.getDefaultInstance().toJson(val));
            Global.fireServiceEvent(ServiceEventType.STATISTICAL, data);
        }
    }

    public void addClickStatis(ClickStatis clickStatis) {
        send(StatisticalType.CLICK, clickStatis);
    }

    public void addDownloadStatis(Download download) {
        send(StatisticalType.DOWNLOAD, download);
    }

    public void addApiStatis(ApiStatis api) {
        send(StatisticalType.API, api);
    }

    public void addImageStatis(ImageShowStatis imageShowStatis) {
        send(StatisticalType.IMAGE, imageShowStatis);
    }

    public void addTestNetInfoStatis(TestNetInfo netInfo) {
        send(StatisticalType.NETINFO, netInfo);
    }
    
    public void addAdViewStatis(AdViewStatis adViewStatis) {
        send(StatisticalType.ADVIEW, adViewStatis);
    }
}
