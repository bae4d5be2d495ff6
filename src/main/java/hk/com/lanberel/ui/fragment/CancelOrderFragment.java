/*
 * Shows a client's orders in two lists: open orders above, and orders with status "CAN" or "FEX"
 * below. A row can open the order confirmation dialog. When the screen appears it registers as the
 * SessionManager main callback and requests the client's orders. Each order_response replaces the
 * stored reply and rebuilds both lists through refreshOrderLists, while each
 * order_trade_notification_response updates or moves one open order in place. Row actions come
 * back from the adapters through handleAction, and onActivityCreated must run before any refresh
 * because refreshing uses the list views and adapters it sets up.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.fragment.dialog.OrderConfirmationDialogFragment;
import hk.com.lanberel.ui.list.TradeCancelOrderAdapter;
import hk.com.lanberel.xml.model.CNTradeCancelOrderModel;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.order_response;
import hk.com.lanberel.xml.model.order_response_order;
import hk.com.lanberel.xml.model.order_trade_notification_response;
import hk.lanberel.ketradepro.util.JsonUtils;

import java.util.ArrayList;

public class CancelOrderFragment extends ExtendedFragment implements ConnectionListener {

    protected TextView infoLabel1;
    protected TextView infoLabel2;
    protected TextView infoLabel3;
    protected TextView infoLabel4;
    protected TextView infoLabel5;
    protected TextView dividerLabel;

    protected ListView openOrderList;
    protected ListView filledOrderList;

    /**
     * Parallel to pendingOrders: the model at index i and the raw order at index i describe the
     * same order, and every method that edits one of these lists edits the other at the same
     * index.
     */
    protected ArrayList<CNTradeCancelOrderModel> openOrderModels;
    protected TradeCancelOrderAdapter openOrderAdapter;

    /**
     * Latest orders reply, kept so that refreshOrderLists can rebuild both lists from it when the
     * screen appears again.
     */
    protected order_response orderResponse;
    protected ArrayList<order_response_order> allOrders;
    protected ArrayList<order_response_order> pendingOrders;

    /**
     * Finished orders shown in the lower list; unlike the open list, it has no parallel list of
     * raw orders.
     */
    protected ArrayList<CNTradeCancelOrderModel> cancelledOrderModels = null;
    protected TradeCancelOrderAdapter cancelledOrderAdapter = null;

    /**
     * Looks up the notified order by order_no among pending orders only. An order already
     * finished, or not yet listed, is ignored. If nothing has been listed yet, pendingOrders is
     * still null and the notification is ignored.
     */
    public void onTradeNotification(order_trade_notification_response response) {
        if (pendingOrders == null) {
            return;
        }
        for (int i = 0; i < pendingOrders.size(); i++) {
            order_response_order x = pendingOrders.get(i);
            if (x.order_no.equals(response.order_no)) {

                if (response.order_status.equals("CAN") || response.order_status.equals("FEX")) {
                    moveToCancelled(i, response);
                } else {
                    updateOpenOrder(i, response);
                }
            }
        }
    }

    /**
     * Applies a notification to the open order at index. It rewrites the display model's fields,
     * merges the notification into the raw order, then rebinds and notifies the adapter so the row
     * redraws. index must be valid in both parallel lists.
     */
    public void updateOpenOrder(int index, order_trade_notification_response response) {
        openOrderModels.get(index).setAll(response.bs_flag, response.exchange_code, response.product_code, response.updated_time, response.qty, response.price, response.exec_qty, response.order_status);
        pendingOrders.get(index).merge(response);
        openOrderAdapter.setDataObject(openOrderModels);
        openOrderAdapter.setOrderObject(pendingOrders);
        openOrderList.setAdapter(openOrderAdapter);
        openOrderAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyAllChildWillAppear() {
        // This screen becomes the SessionManager callback so it receives order and notification
        // responses. The order list is refreshed when the orders reply arrives in onResponse2.
        SessionManager.getInstance().setCallback(this);
        TradeRequestSender.getInstance().requestClientOrderFrom(null);
        // Rebuilds at once from any reply kept from an earlier visit; on the first visit
        // orderResponse is null and nothing changes.
        refreshOrderLists();
    }

    @Override
    public void notifyAllChildWillHidden() {
        // Clearing both callbacks means responses that arrive while this screen is hidden no
        // longer reach this fragment.
        SessionManager.getInstance().setLogoutCallback(null);
        SessionManager.getInstance().setCallback(null);
    }

    /**
     * Both lists use this factory; the adapter's callback is this fragment, which is how row
     * actions reach handleAction.
     */
    public TradeCancelOrderAdapter createAdapter() {
        TradeCancelOrderAdapter adapter = new TradeCancelOrderAdapter();
        adapter.setCallback(this);
        return adapter;
    }

    /**
     * Does nothing when no reply, or no order list in the reply, has arrived. Otherwise it splits
     * orderResponse.order by status: "FEX" or "CAN" go to the lower list, and any other status
     * goes to the open list and to pendingOrders at the same position. For statuses [CAN, X, FEX],
     * where X is any other status, the open list holds only the second order at index 0 and the
     * lower list holds the first and third. Each order needs a non-null order_status, since equals
     * is called on it.
     */
    public void refreshOrderLists() {
        if(orderResponse != null) {
            if (orderResponse.order != null) {
                allOrders = orderResponse.order;
                // New lists on each call, so a rebuild replaces the earlier content rather than
                // adding to it.
                pendingOrders = new ArrayList<order_response_order>();
                openOrderModels = new ArrayList<CNTradeCancelOrderModel>();
                cancelledOrderModels = new ArrayList<CNTradeCancelOrderModel>();

                for (int i = 0; i < allOrders.size(); i++) {
                    order_response_order x = allOrders.get(i);

                    if (x.order_status.equals("FEX") || x.order_status.equals("CAN")) {
                        cancelledOrderModels.add(new CNTradeCancelOrderModel(x.bs_flag, x.exchange_code, x.product_code, x.updated_time, x.qty, x.price, x.exec_qty, x.order_status));
                    } else {
                        openOrderModels.add(new CNTradeCancelOrderModel(x.bs_flag, x.exchange_code, x.product_code, x.updated_time, x.qty, x.price, x.exec_qty, x.order_status));
                        pendingOrders.add(x);
                    }
                }
                openOrderAdapter.setDataObject(openOrderModels);
                openOrderAdapter.setOrderObject(pendingOrders);
                openOrderList.setAdapter(openOrderAdapter);

                cancelledOrderAdapter.setDataObject(cancelledOrderModels);
                filledOrderList.setAdapter(cancelledOrderAdapter);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        infoLabel1 = (TextView)getView().findViewById(R.id.infoTextView1);
        infoLabel2 = (TextView)getView().findViewById(R.id.infoTextView2);
        infoLabel3 = (TextView)getView().findViewById(R.id.infoTextView3);
        infoLabel4 = (TextView)getView().findViewById(R.id.infoTextView4);
        infoLabel5 = (TextView)getView().findViewById(R.id.infoTextView5);
        dividerLabel = (TextView)getView().findViewById(R.id.infoAnotherDivider);

        openOrderList = (ListView)getView().findViewById(R.id.infoListView);
        filledOrderList = (ListView)getView().findViewById(R.id.infoSuccessListView);
        filledOrderList.setVisibility(View.VISIBLE);

        // Both lists get the same fixed height of 800; LayoutParams heights are in pixels.
        ViewGroup.LayoutParams params1 = openOrderList.getLayoutParams();
        params1.height = 800;
        openOrderList.setLayoutParams(params1);

        ViewGroup.LayoutParams params2 = filledOrderList.getLayoutParams();
        params2.height = 800;
        filledOrderList.setLayoutParams(params2);

        infoLabel1.setText(R.string.CN_trade_cancelorder_title1);
        infoLabel2.setText(R.string.CN_trade_cancelorder_title2);
        infoLabel3.setText(R.string.CN_trade_cancelorder_title3);
        infoLabel4.setText(R.string.CN_trade_cancelorder_title4);
        infoLabel5.setText(R.string.CN_trade_cancelorder_title5);
        infoLabel5.setVisibility(View.VISIBLE);


        dividerLabel.setText("已完成交易");
        dividerLabel.setVisibility(View.VISIBLE);

        // The adapters are created only once, so they and their callbacks survive the view being
        // recreated; the lower list gets its adapter only when refreshOrderLists runs.
        if (openOrderAdapter == null) {
            openOrderAdapter = createAdapter();
        }

        if (cancelledOrderAdapter == null) {
            cancelledOrderAdapter = createAdapter();
        }

        openOrderList.setAdapter(openOrderAdapter);


    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        return paramLayoutInflater.inflate(R.layout.view_cn_trade_info, paramViewGroup, false);
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onFragmentViewCreated(Fragment f) {

    }

    @Override
    public void initialize(Bundle args) {
    }

    /**
     * The two checks are independent. A full orders reply is stored and rebuilds both lists, while
     * a notification edits the current lists in place; other response types and errorCode are
     * ignored.
     */
    @Override
    public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int errorCode) {

        if (response != null) {
            if (response instanceof order_response) {
                String debugText = "@@@@@@@: " + JsonUtils.toJson(response);
                orderResponse = (order_response)response;
                refreshOrderLists();
            }
        }

        if (response != null) {
            if (response instanceof order_trade_notification_response) {
                String debugText = "@@@@@##@: " + JsonUtils.toJson(response);
                onTradeNotification((order_trade_notification_response)response);
            }
        }
    }

    @Override
    public void onMessageResult(ProtocolMessage request, int messageCode, int errorCode) {
    }

    /**
     * Removes the open order at index from both parallel lists. It then appends a new model to the
     * end of the lower list, built from the notification's fields rather than from the stored
     * order. With pending orders [A, B, C] and a "CAN" notification for B at index 1, the open
     * list becomes [A, C] and B's notified values become the last finished row.
     */
    public void moveToCancelled(int index, order_trade_notification_response response) {
        openOrderModels.remove(index);
        pendingOrders.remove(index);

        cancelledOrderModels.add(new CNTradeCancelOrderModel(response.bs_flag, response.exchange_code, response.product_code, response.updated_time, response.qty, response.price, response.exec_qty, response.order_status));
        openOrderAdapter.setDataObject(openOrderModels);
        openOrderAdapter.setOrderObject(pendingOrders);
        openOrderList.setAdapter(openOrderAdapter);

        cancelledOrderAdapter.setDataObject(cancelledOrderModels);
        filledOrderList.setAdapter(cancelledOrderAdapter);

        String debugText = "@@@@@##@11: " + JsonUtils.toJson(cancelledOrderModels.get(cancelledOrderModels.size() - 1));

        // Only the lower list is notified here; the open list is redrawn by setting its adapter
        // again.
        cancelledOrderAdapter.notifyDataSetChanged();
    }

    /**
     * extraData must be an order_response_order; it is copied into a new OrderInputOrderModel for
     * the dialog. Action 6 opens the confirmation dialog with "1" and action 7 with "2". Any other
     * action shows nothing, yet every call returns true.
     */
    @Override
    public boolean handleAction(int action, int index, Object extraData) {
        order_response_order model = (order_response_order)extraData;

        OrderInputOrderModel inputOrder = new OrderInputOrderModel();
        inputOrder.copyFrom(model);

        if (action == 6) {
            OrderConfirmationDialogFragment dialog =
                    OrderConfirmationDialogFragment.newInstance(inputOrder, "1");
            dialog.show(getFragmentManager(), "");

        } else if (action == 7) {
            OrderConfirmationDialogFragment dialog =
                    OrderConfirmationDialogFragment.newInstance(inputOrder, "2");
            dialog.show(getFragmentManager(), "");
        }

        return true;
    }

}
