/*
 * App-open step that copies the net-info loader's data into Global.
 */
package io.cynoto.initial.app.open;

import io.cynoto.bean.NetInfo;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.global.Global;

public class NetInfoInitialize implements OpenAppInitialize {

    /* (non-Javadoc)
     * @see io.cynoto.initial.Initialize#initialize()
     */
    @Override
    public void initialize() {
        NetInfo netInfo = DataLoaderMgr.getNetInfoLoader().getData();
        // A null result leaves any existing global net info unchanged.
        if (netInfo != null)
            Global.setNetInfo(netInfo);
    }

}
