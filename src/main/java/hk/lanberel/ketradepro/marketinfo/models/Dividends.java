/*
 * Wraps one page of dividend rows; getList returns the stored list itself, null until setList
 * runs, so removals by a caller change this object.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import java.util.List;

/**
 * One page of market dividend announcements from de.aspx: "list", the dividend rows.
 */
public class Dividends
{
    private List<Dividend> list;

    /**
     * The list is mutable; the page listener removes rows already shown.
     */
    public List<Dividend> getList()
    {
        return list;
    }

    public void setList(List<Dividend> list)
    {
        this.list = list;
    }
}
