/*
 * Empty interface with no methods, so implementing it adds no obligations.
 */
package com.lanvezo.app.login.callback;

public interface LoginCallback {
}
