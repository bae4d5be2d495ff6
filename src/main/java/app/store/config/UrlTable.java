/*
 * Supplies the one-entry URL array that ServerAddresses reads by position.
 */
package app.store.config;

public class UrlTable {
    static final String[] urls = {"https://store.hispace.hicloud.com/hwmarket/api/",};

    static {
        ServerAddresses.ServerType.ONLINE.ordinal();
    }
}
