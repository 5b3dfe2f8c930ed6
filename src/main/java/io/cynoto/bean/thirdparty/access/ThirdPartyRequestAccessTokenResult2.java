package io.cynoto.bean.thirdparty.access;

import java.io.Serializable;

/**
 * Answer of /v1/cli/open_oauth2/authorize_access_token. No field of it is read yet.
 */
public class ThirdPartyRequestAccessTokenResult2 implements Serializable {
}
