/*
 * Combines the stock keys inherited from Stock with dividend rows; getList returns the stored list
 * as is, null until setList runs.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import java.util.List;

/**
 * Dividend history of one stock from ci.aspx (it=idv): the stock keys and "list", the dividend rows.
 */
public class CoInfoDividends extends Stock
{
    private List<Dividend> list;

    public List<Dividend> getList()
    {
        return list;
    }

    public void setList(List<Dividend> list)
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
