package com.torrobex.sdk;

/**
 * Layout of an ad activity, passed as the ordinal in the ACTIVITY_TYPE extra.
 */
public enum ActivityType {
    SINGLE_OFFER
}
