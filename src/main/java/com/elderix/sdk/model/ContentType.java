package com.elderix.sdk.model;

/**
 * Content type of a placement, read from its "type" field. Other types parse as null.
 */
public enum ContentType {
    STREAM;

    public static ContentType fromName(String name) {
        for (ContentType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
