package io.cynoto.bean.thirdparty.access;

import java.io.Serializable;

/**
 * Answer of /v1/cli/open_oauth2/authorize_code. No field of it is read yet.
 */
public class ThirdPartyRequestAuthCodeResult implements Serializable {
}
