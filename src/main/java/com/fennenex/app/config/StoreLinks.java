/*
 * Holds the store address that opens this app's own details page.
 */
package com.fennenex.app.config;

public final class StoreLinks {

    public static String marketUrl = "market://details?id=com.meldevio.fennenex.app";
}
