/*
 * Lists strings and marks the row whose text equals the current selection. getView inflates a new
 * row on each call, writes the text into its first child and shows the second child only for the
 * selected text. A row click stores its position through setSelectedPosition, which redraws the
 * list, and then reports the position to the registered listener.
 */
package com.gartador.stocktrader.ui.isl.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.lanberel.boa.trade.R;

public class PopoverItemAdapter extends ArrayAdapter<String> {
    private int selectedPosition = -1;
    private Context context;
    private String[] items;
    private OnItemClickListener mListener;
    private String selectedItem = "";

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public PopoverItemAdapter(Context context, String[] items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        // The array needs at least one element, because the first one is preselected here.
        this.selectedItem = items[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.popview_item, parent, false);

        // The click handler reads this tag back to learn which row was clicked.
        itemView.setTag(position);

        String text = "";
        if (items != null && position < items.length) {
            text = items[position];
        }

        TextView tv = (TextView) itemView.getChildAt(0);
        tv.setText(text);

        // Selection is matched by text, so rows with equal strings all show the mark.
        if (selectedItem != null && selectedItem.equals(text)) {
            itemView.getChildAt(1).setVisibility(View.VISIBLE);
        } else {
            itemView.getChildAt(1).setVisibility(View.INVISIBLE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedPosition = (Integer) v.getTag();
                setSelectedPosition(selectedPosition);
                if (mListener != null) {
                    mListener.onItemClick(selectedPosition);
                }
            }
        });

        return itemView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setSelectedPosition(int position) {
        // Positions past the end are ignored, and the selection is left as it was.
        if (items == null || position >= items.length) return;

        this.selectedPosition = position;
        selectedItem = this.items[position];
        notifyDataSetChanged();
    }

    /**
     * Skips the redraw, so rows already on screen keep their old mark until the list next redraws.
     * An out-of-range position still updates selectedPosition but not selectedItem.
     */
    public void setSelectedPositionNoNotify(int position) {
        this.selectedPosition = position;
        if (items != null && position < items.length) {
            selectedItem = this.items[position];
        }
    }
}
