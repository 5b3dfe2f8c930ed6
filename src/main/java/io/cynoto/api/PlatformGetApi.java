/*
 * Declares typed endpoint descriptors for the client account API. Each constant binds a path under
 * /v1/cli/auth/ to AutoAuth as its response class and passes true as isPlatformApi to the Get base
 * constructor. The type parameter T ties each constant to the class it is given, so a
 * PlatformGetApi<AutoAuth> can be built only with AutoAuth.class.
 */
package io.cynoto.api;

import io.cynoto.bean.AutoAuth;

public class PlatformGetApi<T> extends Get<T> {
    /**
     * Package-private, so new endpoints can only be declared from within io.cynoto.api.
     */
    PlatformGetApi(String path, Class<T> type, boolean isPlatformApi) {
        // Forwards all three arguments unchanged; the class declares no instance fields or
        // behaviour beyond what Get provides.
        super(path, type, isPlatformApi);
    }

    /**
     * All eighteen constants share AutoAuth.class and the true flag; only the path differs between
     * them.
     */
    public static final PlatformGetApi<AutoAuth> REGISTER_SMS = new PlatformGetApi<>(
            "/v1/cli/auth/register_sms", AutoAuth.class, true);
    public static final PlatformGetApi<AutoAuth> VERIFY_REGISTER_SMS = new PlatformGetApi<>(
            "/v1/cli/auth/verify_register_sms", AutoAuth.class, true);
    public static final PlatformGetApi<AutoAuth> LOGIN = new PlatformGetApi<>(
            "/v1/cli/auth/login", AutoAuth.class, true);
    /**
     * The sid2token path sits one level deeper, under /tmp/, unlike every other path here.
     */
    public static final PlatformGetApi<AutoAuth> SID_TO_TOKEN = new PlatformGetApi<>(
            "/v1/cli/auth/tmp/sid2token", AutoAuth.class, true);
    public static final PlatformGetApi<AutoAuth> VERIFY = new PlatformGetApi<>(
            "/v1/cli/auth/verify", AutoAuth.class, true);
    public static final PlatformGetApi<AutoAuth> VALIDATE_PASS = new PlatformGetApi<>(
            "/v1/cli/auth/validate_pass", AutoAuth.class, true);
    public static final PlatformGetApi<AutoAuth> MODIFY_PASS = new PlatformGetApi<>(
            "/v1/cli/auth/modify_pass", AutoAuth.class, true);
    public static final PlatformGetApi<AutoAuth> RESET_PASS_SMS = new PlatformGetApi<>(
            "/v1/cli/auth/reset_pass_sms", AutoAuth.class, true);
    public static final PlatformGetApi<AutoAuth> VERIFY_RESET_PASS_SMS = new PlatformGetApi<>(
            "/v1/cli/auth/verify_reset_pass_sms", AutoAuth.class, true);
    public static final PlatformGetApi<AutoAuth> RESET_PASS = new PlatformGetApi<>(
            "/v1/cli/auth/reset_pass", AutoAuth.class, true);
    public static final PlatformGetApi<AutoAuth> VALIDATE_PHONE_SMS = new PlatformGetApi<>(
            "/v1/cli/auth/validate_phone_sms", AutoAuth.class, true);
    public static final PlatformGetApi<AutoAuth> VERIFY_VALIDATE_PHONE_SMS = new PlatformGetApi<>(
            "/v1/cli/auth/verify_validate_phone_sms", AutoAuth.class, true);
    public static final PlatformGetApi<AutoAuth> CAN_REGISTER = new PlatformGetApi<>(
            "/v1/cli/auth/can_register", AutoAuth.class, true);
    public static final PlatformGetApi<AutoAuth> UPDATE_USER_INFO = new PlatformGetApi<>(
            "/v1/cli/auth/update_user_info", AutoAuth.class, true);
    public static final PlatformGetApi<AutoAuth> QUERY_USER_INFO = new PlatformGetApi<>(
            "/v1/cli/auth/query_user_info", AutoAuth.class, true);
    public static final PlatformGetApi<AutoAuth> CHECK_NICK_NAME = new PlatformGetApi<>(
            "/v1/cli/auth/check_nick_name", AutoAuth.class, true);
    /**
     * BIND_SMS and VERIFY_BIND_SMS are declared last; their order within the class has no effect
     * on lookup, since each is a separate static field.
     */
    public static final PlatformGetApi<AutoAuth> BIND_SMS = new PlatformGetApi<>(
            "/v1/cli/auth/bind_sms", AutoAuth.class, true);
    public static final PlatformGetApi<AutoAuth> VERIFY_BIND_SMS = new PlatformGetApi<>(
            "/v1/cli/auth/verify_bind_sms", AutoAuth.class, true);


}
