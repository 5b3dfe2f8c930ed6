/*
 * Requests the network privilege for the current SSID, and gw_id when present, and stores a
 * successful result in Global.
 */
package io.cynoto.initial.connected;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.NetWorkPrevilege;
import io.cynoto.global.Global;
import io.cynoto.utils.L;
import io.cynoto.utils.net.NetCheck;

import java.util.HashMap;

public class RefreshNetworkPrivilege implements ConnectedInitialize {

  @Override
  public void initialize() {

    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("ssid", NetCheck.getInstance().getSsid());
    // gw_id is added only when Global.getGwId() is non-null; a failed call leaves the stored
    // privilege unchanged.
    if (Global.getGwId() != null)
      params.put("gw_id", Global.getGwId());

    ApiGlobal.executeSilentApi(ApiType.TYPE_GET_NETWORKPRIVILEGE, params, new SilentCallback<NetWorkPrevilege>() {
       @Override
       public void call(CallResult<NetWorkPrevilege> result) {
    	   
         if (result.isSuccess()) {
            Global.setNetworkPrivilege(result.getObj());
         }
       }
    });
    
    // Logged right after executeSilentApi returns, which does not mean the callback has run yet.
    L.s("RefreshNetworkPrivilege.end");
  }
}
