package io.cynoto.bean;

/**
 * An exchange offer of /exchange_list "exchange_list". No field of it is read yet.
 */
public class Exchange {
}
