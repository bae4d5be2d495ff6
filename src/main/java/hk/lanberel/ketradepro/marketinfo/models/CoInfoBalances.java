/*
 * Combines the stock keys inherited from Stock with a bank flag and the period list. The getters
 * return the fields unchanged: bank is false and getList is null until their setters run.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import java.util.List;

/**
 * Balance sheet report of ci.aspx (it=ibs): the stock keys, "bank" (boolean) and "list", the periods, latest first.
 */
public class CoInfoBalances extends Stock
{
    /**
     * Banks report a different set of items.
     */
    private boolean bank;

    private List<CoInfoBalance> list;

    /**
     * Returns the stored list itself, so changes made by a caller show here.
     */
    public List<CoInfoBalance> getList()
    {
        return list;
    }

    public void setList(List<CoInfoBalance> list)
    {
        this.list = list;
    }

    public boolean isBank()
    {
        return bank;
    }

    public void setBank(boolean bank)
    {
        this.bank = bank;
    }

    /**
     * Returns this object itself: the stock keys (pc, pn, ec, pt, cpt) sit beside the list.
     */
    public Stock getStock()
    {
        return this;
    }
}
