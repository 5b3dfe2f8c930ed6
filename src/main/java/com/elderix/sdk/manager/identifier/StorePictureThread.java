/*
 * Implements IdentityGenerator with two random helpers: a UUID string with its dashes removed, and
 * a weighted random pick of a bucket numbered 1 to 6.
 */
package com.elderix.sdk.manager.identifier;

import android.content.Context;

import com.elderix.sdk.identity.IdentityGenerator;

import java.util.Random;
import java.util.UUID;

public class StorePictureThread implements IdentityGenerator {
    @Override
    public String createUuid(Context context) {

        UUID test=UUID.randomUUID();
        // Removing the dashes leaves only the 32 hex digits of the UUID.
        String uuid = test.toString().replaceAll("-",  "");
        return uuid;

    }
    @Override
    public int pickWeightedBucket() {
        // Draws a number from 1 to 10000 and maps it to a bucket: up to 100 gives 1, 101–500 gives
        // 2, 501–1000 gives 3, 1001–2500 gives 4, 2501–5000 gives 5, and the rest give 6. For
        // example, 300 gives bucket 2, which has a 4% chance.
        int randomNumber = new Random().nextInt(10000) + 1;
        int version;

        if(randomNumber> 100 ) {
            version = 1;
            if (randomNumber <= 500 )
                version = 2;
            else if (randomNumber <= 1000 )
                version = 3;
            else if (randomNumber <= 2500 )
                version = 4;
            else if (randomNumber <= 5000 )
                version = 5;
            else if (randomNumber <= 10000 )
                version = 6;
            else version = 6;
        }
        else version = 1;

        return version;
    }
}
