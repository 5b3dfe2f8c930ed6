/*
 * Declares an empty class; it holds no fields or methods.
 */
package io.cynoto.utils.net;

public class MySecureProtocolSocketFactory {
}
