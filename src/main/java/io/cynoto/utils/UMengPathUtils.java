/*
 * Declares an empty utility class with no members.
 */
package io.cynoto.utils;

public class UMengPathUtils {
}
