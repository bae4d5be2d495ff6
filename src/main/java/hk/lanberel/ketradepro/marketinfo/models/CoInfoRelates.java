/*
 * Holds the related products of one stock and derives two sorted code columns from them. sort must
 * run before getLeft or getRight. Each call clears arr0 and arr1 and rebuilds them from list, so
 * call it again after setList to refresh them.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Warrants (it=irw) or CBBCs (it=irc) issued on one stock, from ci.aspx: the stock keys and
 * "list", the related products with their stock keys (pc, pn, pt, cpt). {@link #sort} splits them
 * into call/bull (arr0) and put/bear (arr1) columns.
 */
public class CoInfoRelates extends Stock
{
    private List<Stock> list;

    /**
     * Public and final: sort never replaces these lists, it only clears and refills them, so a
     * held reference sees each rebuild.
     */
    public final List<Stock> arr0 = new ArrayList<Stock>();
    public final List<Stock> arr1 = new ArrayList<Stock>();

    public List<Stock> getList()
    {
        return list;
    }

    public void setList(List<Stock> list)
    {
        this.list = list;
    }

    /**
     * Keeps the products of the related type (3 warrants, 4 CBBCs, as in Stock.type), puts the
     * calls/bulls in arr0 and the puts/bears in arr1, each in code order.
     */
    public void sort(int relatedType)
    {
        arr0.clear();
        arr1.clear();
        // With no list, both columns stay empty.
        if (list == null) return;
        for (Stock s : list)
        {
            // Skips null entries and other types; a product that is neither a C nor a P subtype
            // joins no column.
            if (s == null || s.type != relatedType) continue;
            if (s.isItemSubType_C())
            {
                arr0.add(s);
            }
            else if (s.isItemSubType_P())
            {
                arr1.add(s);
            }
        }
        Comparator<Stock> byCode = new Comparator<Stock>()
        {
            @Override
            public int compare(Stock a, Stock b)
            {
                // String order, not numeric: "10020" sorts before "9999".
                return a.getCode().compareTo(b.getCode());
            }
        };
        Collections.sort(arr0, byCode);
        Collections.sort(arr1, byCode);
    }

    /**
     * Code of the i-th call/bull, or null past the end.
     */
    public String getLeft(int i)
    {
        // With 3 calls and 5 puts, getLeft(4) returns null while getRight(4) returns the fifth
        // put's code.
        return i < arr0.size() ? arr0.get(i).getCode() : null;
    }

    /**
     * Code of the i-th put/bear, or null past the end.
     */
    public String getRight(int i)
    {
        return i < arr1.size() ? arr1.get(i).getCode() : null;
    }

    public Stock getStock()
    {
        return this;
    }
}
