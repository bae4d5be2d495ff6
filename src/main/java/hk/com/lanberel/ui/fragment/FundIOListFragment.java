/*
 * Shows the history of cash movements. onActivityCreated picks the movement kind from the host
 * intent and attaches the list, its empty view and a CashIoAdapter. onResume registers with
 * SessionManager and asks TradeRequestSender for the movements, and onResponse2 fills the adapter
 * with the reply filtered to that kind. onPause clears the registration.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.list.CashIoAdapter;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.cash_io_enq_response;

/**
 * History of the client's cash deposits and withdrawals (FundIOListActivity). The kind shown comes
 * from the fundIoTypeKey extra of the activity's intent; the list is requested from the server each
 * time the screen appears, for the last HISTORY_DAYS days.
 */
public class FundIOListFragment extends ExtendedFragment implements MarketInfoFragment.OnFragmentViewCreatedListener, ConnectionListener {

    public static String fundIoTypeKey = DebugLog.buildKey(new StringBuilder(), ".FUND_IO_TYPE");

    // Days of history asked for; the same window CashInfoFragment uses when given no argument.
    protected static final int HISTORY_DAYS = 30;

    /**
     * Kept when the intent has no extra, or one of another type.
     */
    protected cash_io_enq_response.FundIOType fundIoType = cash_io_enq_response.FundIOType.DEPOSITWITHDRAWAL;
    protected CashIoAdapter adapter = null;
    protected ListView listView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_fundiolist, container, false);
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();

        // Read from the activity's intent, not from fragment arguments, so the hosting activity
        // must pass it.
        Object type = activity.getIntent().getSerializableExtra(fundIoTypeKey);
        if (type instanceof cash_io_enq_response.FundIOType) {
            this.fundIoType = (cash_io_enq_response.FundIOType) type;
        }

        this.listView = (ListView) getView().findViewById(R.id.fundIOListView);
        if (this.listView != null) {
            // The empty view is added to the list's parent, so ListView can show it in the list's
            // place whenever the adapter has no rows.
            View emptyView = activity.getLayoutInflater().inflate(R.layout.view_empty_list, null);
            ((ViewGroup) this.listView.getParent()).addView(emptyView);
            this.listView.setEmptyView(emptyView);
            // An adapter that already exists is reused rather than replaced, so its rows carry
            // over to the new list view.
            if (this.adapter == null) {
                this.adapter = new CashIoAdapter();
            }
            this.listView.setAdapter(this.adapter);
        }
    }

    @Override
    public void notifyAllChildWillAppear() {
        SessionManager.getInstance().setCallback(this);
        SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
        // Sends the request on every call, so each return to the screen reloads the list.
        TradeRequestSender.getInstance().requestCashIo(HISTORY_DAYS);
    }

    @Override
    public void notifyAllChildWillHidden() {
        SessionManager.getInstance().setCallback(null);
        SessionManager.getInstance().setUIContext(null);
    }

    @Override
    public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int status) {
        // Replies of other types are ignored, and a reply that comes before the adapter exists is
        // dropped.
        if (response != null && response instanceof cash_io_enq_response) {
            if (this.adapter != null) {
                // getCashIOList narrows the reply to fundIoType, so one reply type serves every
                // kind of movement this screen shows.
                this.adapter.setDataObject(((cash_io_enq_response) response).getCashIOList(this.fundIoType));
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onMessageResult(ProtocolMessage message, int type, int errCode) {
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {
    }

    /**
     * Loads the list each time the screen shows. FundIOListActivity.onResume asks again for user
     * (broker) logins only; a client login gets its list from here.
     */
    @Override
    public void onResume() {
        super.onResume();
        notifyAllChildWillAppear();
    }

    @Override
    public void onPause() {
        super.onPause();
        notifyAllChildWillHidden();
    }
}
