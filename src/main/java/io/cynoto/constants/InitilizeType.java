/*
 * Three occasions named for initialization; the constants carry no extra value.
 */
package io.cynoto.constants;

public enum InitilizeType {

    FIRST_TIME, CONNECTED_NETWORK, OPEN_APP;


}
