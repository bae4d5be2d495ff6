package hk.lanberel.ketradepro.marketinfo.fragments;

/**
 * A tabbed fragment with a public integer index for callers to set.
 */
public class IndexedFragment extends TabbedFragment {
    public int index;

}
