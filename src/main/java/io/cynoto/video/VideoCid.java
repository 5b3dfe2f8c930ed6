/*
 * Category id strings for four video categories, kept as static fields.
 */
package io.cynoto.video;

public class VideoCid {
    public static String Game = "360";
    public static String Sport = "8";
    public static String Live = "2";
    public static String Variety = "16";
}
