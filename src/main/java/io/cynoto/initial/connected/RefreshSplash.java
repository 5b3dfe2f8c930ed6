/*
 * Connected step that asks the splash loader to refresh.
 */
package io.cynoto.initial.connected;

import io.cynoto.data.loader.DataLoaderMgr;

public class RefreshSplash implements ConnectedInitialize {

    @Override
    public void initialize() {

        DataLoaderMgr.getSplashLoader().refresh();
    }

}
