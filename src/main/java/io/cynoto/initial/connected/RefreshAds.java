/*
 * Connected step that asks the ad singleton to reload its ad list.
 */
package io.cynoto.initial.connected;

import io.cynoto.manager.AdManager;

public class RefreshAds implements ConnectedInitialize {

    @Override
    public void initialize() {
        AdManager.instance.refresh();
    }

}
