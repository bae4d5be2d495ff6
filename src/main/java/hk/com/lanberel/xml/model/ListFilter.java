/*
 * Copies the elements that a predicate does not reject from a list or an array into a new list. It
 * also supplies one shared default predicate for order validity entries.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.OrderHelper;

import java.util.ArrayList;

public class ListFilter {


    /**
     * Returning true drops the element from the result, and returning false keeps it.
     */
    public interface ListFilterInterface {
        boolean shouldFilter(Object obj);
    }

    public static <T> ArrayList<T> filterArray(ArrayList<T> array, ListFilterInterface lf) {
        ArrayList<T> ret = new ArrayList<T>();
        // Any throwable from the predicate or from element access ends the loop without being
        // reported. The caller then gets the elements kept up to that point.
        try {
            for (int i = 0; i < array.size(); i++) {
                T ei = array.get(i);
                if (!lf.shouldFilter(ei)) {
                    ret.add(ei);
                }
            }
        } catch (Throwable t){

        }
        return ret;
    }

    public static <T> ArrayList<T> filterArray(T[] array, ListFilterInterface lf) {
        ArrayList<T> ret = new ArrayList<T>();
        try {
            for (int i = 0; i < array.length; i++) {
                T ei = array[i];
                if (!lf.shouldFilter(ei)) {
                    ret.add(ei);
                }
            }
        } catch (Throwable t){

        }
        return ret;
    }

    private static ListFilterInterface defaultListFilter = null;

    /**
     * The filter is created on the first call and reused afterwards. It drops only OrderValidity
     * objects whose code is GTW. A null object, another type or a null code makes the cast or the
     * equals call throw inside the try, and that element is kept.
     */
    public static ListFilterInterface getDefault() {
        if (defaultListFilter == null) {
            defaultListFilter = new ListFilterInterface() {
                @Override
                public boolean shouldFilter(Object obj) {
                    try {
                        if (((OrderHelper.OrderValidity) obj).code.equals("GTW"))
                            return true;
                    } catch (Throwable t) {
                    }
                    return false;
                }
            };
        }
        return defaultListFilter;
    }

}
