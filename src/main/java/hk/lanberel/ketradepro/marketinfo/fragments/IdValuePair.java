/*
 * Holds a title and value; the constructor ignores its id argument.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

public class IdValuePair {
    public String value;
    public String title;

    public IdValuePair(String id, String itemValue, String itemTitle) {
        this.value = itemValue;
        this.title = itemTitle;
    }
}
