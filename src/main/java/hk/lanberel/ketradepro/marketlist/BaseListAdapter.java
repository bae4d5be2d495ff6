/*
 * Provides a generic list adapter over a List that splits row building into two subclass hooks:
 * createView builds a row only when the list view has no recycled view to offer, and bindView
 * fills a row on every getView call. Each new row gets one ViewHolder, stored as the row's tag and
 * recovered from the tag when the row is reused, so subclasses look up child views through the
 * holder. Subclasses may override onViewHolderCreated for one-time setup such as attaching
 * listeners. setItems2 swaps the backing list and asks the list view to redraw.
 */
package hk.lanberel.ketradepro.marketlist;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public abstract class BaseListAdapter<E> extends BaseAdapter {
    /**
     * Created on the first inflateRow call from the parent's context and reused for every later
     * row.
     */
    private LayoutInflater inflater;
    private List<E> items;

    public BaseListAdapter(List<E> pItems) {
        this.items = pItems;
    }

    public View inflateRow(int resId, ViewGroup parent){
        if(inflater == null){
            inflater = LayoutInflater.from(parent.getContext());
        }
        // With a null root the inflated row is returned unattached to parent.
        return inflater.inflate(resId, null);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public E getItem(int position) {
        // Valid only for 0 <= position < items.size(); the subclasses that append a load-more row
        // override this so the extra position never reaches here.
        return items.get(position);
    }

    public List<E> getItems(){
        return items;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an item's id changes whenever rows before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means nothing can be recycled, so a row and its holder are built;
        // otherwise the row's tag already holds the holder made here.
        if(convertView == null) {
            holder = new ViewHolder();

            View itemView = createView(position, parent, holder);

            // rootView must be set before onViewHolderCreated runs, because findView searches from
            // it.
            holder.rootView = itemView;

            itemView.setTag(holder);

            onViewHolderCreated(position, itemView, holder);

        } else {
            // Assumes every recycled view was built by this method, so its tag is a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        E item = getItem(position);

        // bindView runs for new and recycled rows alike, so it must set every property it changes
        // anywhere, or a value from a row shown earlier stays visible.
        bindView(position, holder, item);

        // Set after binding, so during bindView getCurrentItem still returns the item this row
        // showed before, or null for a new row.
        holder.currentItem = item;

        return holder.getRootView();
    }

    public abstract View createView(int position, ViewGroup parent, ViewHolder holder);

    public void onViewHolderCreated(int position, View itemView, ViewHolder holder){

    }

    public abstract void bindView(int position, ViewHolder holder, E item);

    /**
     * Per-row cache of child views keyed by resource id, plus the item last bound to the row.
     */
    public static class ViewHolder {
        private View rootView;
        private Object currentItem;
        private SparseArray<View> viewCache;

        public ViewHolder() {
            viewCache = new SparseArray<>();
            new HashMap<>();
        }

        public TextView findTextView(int id) {
            return (TextView) findView(id);
        }

        /**
         * A view found by id is cached, so later calls skip the search; when the id is absent the
         * search repeats on each call. The cast is unchecked, so asking for the wrong type fails
         * with ClassCastException where the result is used.
         */
        public <T extends View> T findView(int id) {

            View cachedView = viewCache.get(id);
            if(cachedView == null) {

                cachedView = rootView.findViewById(id);
                viewCache.put(id, cachedView);
            }
            return (T) cachedView;
        }

        public <T> T getCurrentItem() {
            return (T) currentItem;
        }

        public View getRootView() {
            return rootView;
        }

        public void setRootView(View rootView) {
            this.rootView = rootView;
        }

        public ImageView findImageView(int id) {
            return (ImageView) findView(id);
        }

    }

    /**
     * Stores the given list reference and notifies observers so the list view requests its rows
     * again with the new count.
     */
    public void setItems2(List<E> items) {

        this.items = items;
        super.notifyDataSetChanged();
    }

}
