/*
 * Stores the three values exactly as given in public mutable fields; nothing is checked, so nulls
 * pass through.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

/**
 * One product row of a search result: code, name and exchange code.
 */
public class MarketInfoItem {

    public String code;
    public String name;
    public String exchange;

    public MarketInfoItem(String code, String name, String exchange) {
        this.code = code;
        this.name = name;
        this.exchange = exchange;
    }
}
