/*
 * Combines the stock keys inherited from Stock with a bank flag and the P&L periods; bank is false
 * and the list null until their setters run.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import java.util.List;

/**
 * Profit and loss report of ci.aspx (it=ipl): the stock keys, "bank" (boolean) and "list", the periods, latest first.
 */
public class CoInfoPLs extends Stock
{
    /**
     * Banks report a different set of items.
     */
    private boolean bank;

    private List<CoInfoPL> list;

    /**
     * Returns the stored list itself, so changes made by a caller show here.
     */
    public List<CoInfoPL> getList()
    {
        return list;
    }

    public void setList(List<CoInfoPL> list)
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
