package com.gartador.stocktrader.ui.isl.utils;

/**
 * Routes adapter row clicks to the popover's select listener, which may be set or replaced after
 * construction.
 */
class PopoverClickForwarder implements PopoverItemAdapter.OnItemClickListener {

    final PopoverView popoverView;

    PopoverClickForwarder(PopoverView popoverView) {
        super();
        this.popoverView = popoverView;
    }

    @Override
    public void onItemClick(int position) {
        // hand the picked row on to the popover's own listener
        if (popoverView.selectListener != null) {
            popoverView.selectListener.onSelect(position);
        }
    }
}
