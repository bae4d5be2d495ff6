/*
 * An order history screen for securities that plugs its own adapter and cell layout into the
 * parent history fragment and turns cell actions into navigation. The adapter reports actions back
 * to this fragment. The fragment converts the tapped order into an input model, then either opens
 * the trades activity or shows a confirmation dialog.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.SecOrderTradesActivity;
import hk.com.lanberel.ui.fragment.dialog.OrderConfirmationDialogFragment;
import hk.com.lanberel.ui.list.OrderHistoryAdapter;
import hk.com.lanberel.ui.list.OrderHistoryAdapter2;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.order_response_order;

public class SecOrderHistoryFragment extends OrderHistoryFragment
{
    @Override
    protected OrderHistoryAdapter createAdapter()
    {
        // Registering this fragment as the callback is what routes cell taps and button presses
        // into handleAction.
        OrderHistoryAdapter adapter = new OrderHistoryAdapter2();
        adapter.setCellLayoutResourceId(R.layout.cell_sec_order_history);
        adapter.setCallback(this);
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.view_sec_orderhistory, container, false);
    }

    @Override
    public boolean handleAction(int action, int position, Object data)
    {
        // data must be an order_response_order or the cast throws. The conversion runs before the
        // action is checked, so it happens for every action.
        order_response_order modelFromResponse = (order_response_order) data;
        OrderInputOrderModel model = new OrderInputOrderModel();
        model.copyFrom(modelFromResponse);

        if (action == 5) // ACTION_ORDER_HISTORY_CELLCLICK
        {
            String message = "ListActionInterface : ACTION_ORDER_HISTORY_CELLCLICK : " + position;
            Intent intent = new Intent(getActivity(), SecOrderTradesActivity.class);
            // The opened screen shows both back buttons and hides the left drawer button.
            intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);

            intent.putExtra(SecOrderTradesActivity.orderInputModelKey, model);
            getActivity().startActivity(intent);
        }
        else if (action == 6) // ACTION_ORDER_HISTORY_ORDEREDIT
        {
            String message = "ListActionInterface : ACTION_ORDER_HISTORY_ORDEREDIT : " + position;
            // Edit, cancel and release all open the same dialog, told apart only by the second
            // argument: "1", "2" or "14".
            OrderConfirmationDialogFragment.newInstance(model, "1").show(getFragmentManager(), "");   
        }
        else if (action == 7) // ACTION_ORDER_HISTORY_ORDERCANCEL
        {
            String message = "ListActionInterface : ACTION_ORDER_HISTORY_ORDERCANCEL : " + position;
            OrderConfirmationDialogFragment.newInstance(model, "2").show(getFragmentManager(), "");
        }
        else if (action == 11) // ACTION_ORDER_HISTORY_ORDERRELEASE
        {
            String message = "ListActionInterface : ACTION_ORDER_HISTORY_ORDERRELEASE : " + position;
            OrderConfirmationDialogFragment.newInstance(model, "14").show(getFragmentManager(), "");
        }

        // The method reports every action as handled, including ones not matched above.
        return true;
    }

    
    @Override
    public void onFragmentViewCreated(Fragment fragment) {
       
    }
    
    /**
     * This override is empty, so the parent's initialize body does not run here.
     */
    @Override
    public void initialize(Bundle savedInstanceState) {
      
    }
}
