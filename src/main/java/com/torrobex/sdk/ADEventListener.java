package com.torrobex.sdk;

/**
 * Host listener for SDK events, handed to the manager through SdkFacade.setEventListener.
 */
public interface ADEventListener {
}
