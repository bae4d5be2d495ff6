/*
 * Holds two parallel columns of exactly three strings each, stored in argument order at indexes 0
 * to 2; values are not checked for null.
 */
package hk.lanberel.ketradepro.marketinfo.models;

public class CoInfoRelatedItem
{
    public String[] leftItems;
    public String[] rightItems;

    public CoInfoRelatedItem(String l0, String l1, String l2, String r0, String r1, String r2)
    {
        leftItems = new String[3];
        rightItems = new String[3];

        leftItems[0] = l0;
        leftItems[1] = l1;
        leftItems[2] = l2;

        rightItems[0] = r0;
        rightItems[1] = r1;
        rightItems[2] = r2;
    }
}
