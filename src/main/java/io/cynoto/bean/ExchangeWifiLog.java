package io.cynoto.bean;

/**
 * A net-time exchange record of /user/charge_log "exchanges". No field of it is read yet.
 */
public class ExchangeWifiLog {
}
