/*
 * Connected step that refreshes the user through DataLoaderMgr, passing true.
 */
package io.cynoto.initial.connected;

import io.cynoto.data.loader.DataLoaderMgr;

public class RefreshUserInfo implements ConnectedInitialize {

  @Override
  public void initialize() {
    DataLoaderMgr.refreshUser(true);
  }
}
