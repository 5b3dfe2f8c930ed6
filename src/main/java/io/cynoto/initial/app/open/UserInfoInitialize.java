/*
 * App-open step that loads the cached user record matching the configured API type and stores it
 * in Global.
 */
package io.cynoto.initial.app.open;

import io.cynoto.bean.AutoAuth;
import io.cynoto.bean.UserProfile;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.global.Global;

public class UserInfoInitialize implements OpenAppInitialize {

    @Override
    public void initialize() {
    	// API type 0 selects the plain user profile and any other value selects the platform auth
    	// data; a null result is not stored.
    	if(Global.getAppConfig().getApiType() == 0)
    	{
	        UserProfile userProfile = DataLoaderMgr.getUserProfileLoader().getData();
	        if (userProfile != null)
	            Global.setUser(userProfile);
    	}
    	else{
    		AutoAuth.AutoAuthData userData = DataLoaderMgr.getPlatformUserProfileLoader().getData();
            if (userData != null)
                Global.setPlatformUser(userData);
    	}
    }

}
