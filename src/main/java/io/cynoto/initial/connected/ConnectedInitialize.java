/*
 * Marker interface grouping Initialize steps run by the connected-state initializer.
 */
package io.cynoto.initial.connected;

import io.cynoto.initial.Initialize;

public interface ConnectedInitialize extends Initialize {

}
