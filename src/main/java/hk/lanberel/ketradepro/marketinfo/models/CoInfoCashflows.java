/*
 * Combines the stock keys inherited from Stock with the cash-flow periods; getList returns the
 * stored list as is, null until setList runs.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import java.util.List;

/**
 * Cash-flow report of ci.aspx (it=icf): the stock keys and "list", the periods, latest first.
 */
public class CoInfoCashflows extends Stock
{
    private List<CoInfoCashflow> list;

    public List<CoInfoCashflow> getList()
    {
        return list;
    }

    public void setList(List<CoInfoCashflow> list)
    {
        this.list = list;
    }

    /**
     * Returns this object itself: the stock keys (pc, pn, ec, pt, cpt) sit beside the list.
     */
    public Stock getStock()
    {
        return this;
    }
}
