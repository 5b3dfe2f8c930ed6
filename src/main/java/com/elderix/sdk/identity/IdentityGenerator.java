package com.elderix.sdk.identity;

import android.content.Context;

/**
 * Makes the identifiers the SDK stores for a device: a random id and a weighted random bucket.
 */
public interface IdentityGenerator {
    String createUuid(Context context);

    int pickWeightedBucket();
}
