/*
 * Inflates a popover layout around a list of the given strings, using the app context from
 * AppManager. Row clicks go from the adapter through PopoverClickForwarder to selectListener. The
 * forwarder reads that field on each click, so the listener may be set after construction.
 */
package com.gartador.stocktrader.ui.isl.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.util.AppManager;
import hk.com.lanberel.boa.trade.R;

public class PopoverView extends RelativeLayout {
    /**
     * Package-private so PopoverClickForwarder can read it; while it is null, clicks are not
     * forwarded.
     */
    OnSelectListener selectListener;

    private String[] items;
    public PopoverItemAdapter adapter;

    public PopoverView(String[] items) {
        super(AppManager.getInstance().getContext());

        this.items = items;

        LayoutInflater inflater = (LayoutInflater) AppManager.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.popoverview, this, true);

        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new PopoverItemAdapter(AppManager.getInstance().getContext(), this.items);
        listView.setAdapter(adapter);

        adapter.setOnItemClickListener(new PopoverClickForwarder(this));
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }
}
