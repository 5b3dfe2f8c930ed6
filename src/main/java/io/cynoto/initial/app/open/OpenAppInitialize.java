/*
 * Marker interface grouping Initialize steps for the app-open initializer.
 */
package io.cynoto.initial.app.open;

import io.cynoto.initial.Initialize;

public interface OpenAppInitialize extends Initialize {}
