/*
 * Order history variant built on SecOrderHistoryFragment. It supplies an OrderHistoryAdapter2 that
 * uses the securities order history cell layout with cell events turned off. It also hides the
 * sorting buttons once the parent has built the view.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;

import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.list.OrderHistoryAdapter;
import hk.com.lanberel.ui.list.OrderHistoryAdapter2;

public class SecInlineOrderHistoryFragment extends SecOrderHistoryFragment {
    public SecInlineOrderHistoryFragment() {
        setFragmentLiveCycle(true);
    }

    @Override
    protected OrderHistoryAdapter createAdapter() {
        OrderHistoryAdapter orderHistoryAdapter = new OrderHistoryAdapter2();
        orderHistoryAdapter.setCellLayoutResourceId(R.layout.cell_sec_order_history);
        orderHistoryAdapter.setCallback(this);
        orderHistoryAdapter.setEnableCellEvent(false);
        return orderHistoryAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // 8 is View.GONE. If the layout lacks this view, findViewById returns null and the
            // resulting exception is swallowed.
            getView().findViewById(R.id.sortingButtonLayout).setVisibility(8);
        } catch (Throwable th) {
        }
    }
}
