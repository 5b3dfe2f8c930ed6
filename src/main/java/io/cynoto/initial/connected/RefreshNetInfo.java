/*
 * Connected step that asks the net-info loader to refresh, passing true.
 */
package io.cynoto.initial.connected;

import io.cynoto.data.loader.DataLoaderMgr;

public class RefreshNetInfo implements ConnectedInitialize {

    @Override
    public void initialize() {
        DataLoaderMgr.getNetInfoLoader().refresh(true);
    }

}
