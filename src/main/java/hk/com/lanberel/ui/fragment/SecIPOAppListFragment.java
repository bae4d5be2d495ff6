/*
 * Shows the open IPO list and the client's applied IPO list in two ListViews and turns taps on
 * them into follow-up actions. While the screen is visible, notifyAllChildWillAppear installs this
 * fragment as the SessionManager callback and sends both requests through TradeRequestSender.
 * Replies arrive in onResponse2, which stores each list and pushes it into its adapter; a generic
 * reply with status "0" triggers a delayed re-request of both lists. The adapters call back into
 * handleAction, which either launches IPOAppActivity for a new application or confirms and then
 * sends a cancellation.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.IPOAppActivity;
import hk.com.lanberel.ui.list.IpoApplicationListAdapter;
import hk.com.lanberel.ui.list.IpoListAdapter;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_ipo_enq_response;
import hk.com.lanberel.xml.model.client_ipo_enq_response_application;
import hk.com.lanberel.xml.model.ipo_master_enq_response;
import hk.com.lanberel.xml.model.ipo_master_enq_response_ipo;

import java.util.ArrayList;

/**
 * Screen listing current IPOs and the client's applications; both lists are filled from
 * SessionManager responses while this fragment is the registered callback.
 */
public class SecIPOAppListFragment extends ExtendedFragment implements MarketInfoFragment.OnFragmentViewCreatedListener, ConnectionListener {
    /**
     * The whole response is kept, not just its list, because handleAction passes it to the
     * application screen, which looks up quantity and amount values through it.
     */
    protected ipo_master_enq_response ipoMasterResponse = null;
    protected ArrayList<ipo_master_enq_response_ipo> ipoList = null;
    protected IpoListAdapter ipoAdapter = null;
    protected ListView ipoListView = null;

    /**
     * Replaced in full by each client enquiry reply. The raw list from getApplication() is cast to
     * ArrayList.
     */
    protected ArrayList<client_ipo_enq_response_application> appliedList = null;
    protected IpoApplicationListAdapter appliedAdapter = null;
    protected ListView appliedListView = null;

    /**
     * Inflated once and reused whenever the view is recreated, so the list views and their empty
     * views stay with it.
     */
    private View rootView = null;

    @Override
    public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int requestType) {
        // Branches are checked in this order: master reply, client enquiry reply, then a generic
        // response with status "0". Anything else, including null, is ignored.
        if (response != null && ((response instanceof ipo_master_enq_response))) {
            this.ipoMasterResponse = (ipo_master_enq_response) response;
            this.ipoList = this.ipoMasterResponse.getEIPO();
            if (this.ipoList != null) {
                DebugLog.newBuilder("currentIPOMasterData ").append(this.ipoList.size()).toString();
            }
            // A reply can arrive before onActivityCreated has created the list view and adapter.
            // In that case only the field is updated and the adapter is left alone.
            if (!(this.ipoListView == null || this.ipoAdapter == null || this.ipoList == null)) {
                this.ipoAdapter.setDataObject(this.ipoList);
                this.ipoAdapter.notifyDataSetChanged();
            }
            if (response.getLastUpdated() != null) {
                ((ExtendedActivity) getActivity()).getFooterBarFragment().setLastUpdated(response.getLastUpdated());
                return;
            }
            return;
        } else if (response != null && ((response instanceof client_ipo_enq_response))) {
            client_ipo_enq_response _ipoAppliedResponse = (client_ipo_enq_response) response;
            this.appliedList = (ArrayList) _ipoAppliedResponse.getApplication();
            if (!(this.appliedListView == null || this.appliedAdapter == null || this.appliedList == null)) {
                this.appliedAdapter.setDataObject(this.appliedList);
                this.appliedAdapter.notifyDataSetChanged();
            }
            if (response.getLastUpdated() != null) {
                ((ExtendedActivity) getActivity()).getFooterBarFragment().setLastUpdated(response.getLastUpdated());
                return;
            }
            return;
        } else if (response != null && ((response instanceof hk.com.lanberel.xml.model.response)) && "0".equals(response.status)) {
            // refresh both lists shortly after a successful request
            AppContext.postOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    TradeRequestSender.getInstance().requestIpoMaster();
                    TradeRequestSender.getInstance().requestIpoEnquiry();
                }
            }, 1000L);
            return;
        } else {
            return;
        }
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onMessageResult(ProtocolMessage message, int requestType, int messageType) {
    }

    @Override
    public void notifyAllChildWillAppear() {
        getActivity();
        // Makes this fragment the single receiver of SessionManager responses and asks for both
        // lists; whichever screen registers last takes over the callback.
        SessionManager.getInstance().setCallback(this);
        SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
        TradeRequestSender.getInstance().requestIpoMaster();
        TradeRequestSender.getInstance().requestIpoEnquiry();
    }

    @Override
    public void notifyAllChildWillHidden() {
        // Paired with notifyAllChildWillAppear; this clears both values it set.
        SessionManager.getInstance().setCallback(null);
        SessionManager.getInstance().setUIContext(null);
    }

    /**
     * Factory hooks that let subclasses supply different adapters. They are called only when no
     * adapter exists yet, so an adapter outlives view recreation.
     */
    public IpoListAdapter createIpoAdapter() {
        return new IpoListAdapter();
    }

    public IpoApplicationListAdapter createAppliedAdapter() {
        return new IpoApplicationListAdapter();
    }

    @Override
    public void initialize(Bundle bundle) {
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.newBuilder("onActivityCreated").append(SecIPOAppListFragment.class.getSimpleName()).toString();
        Activity activity = getActivity();
        this.ipoListView = (ListView) getView().findViewById(R.id.currIPOListView);
        if (this.ipoListView != null) {
            DebugLog.newBuilder("onActivityCreated __listView").append(SecIPOAppListFragment.class.getSimpleName()).toString();
            // The empty view is added to the ListView's own parent because setEmptyView needs it
            // in the hierarchy to show it while the adapter has no rows. Each list gets its own
            // instance.
            View emptyView = activity.getLayoutInflater().inflate(R.layout.view_empty_list, null);
            ((ViewGroup) this.ipoListView.getParent()).addView(emptyView);
            this.ipoListView.setEmptyView(emptyView);
            if (this.ipoAdapter == null) {
                this.ipoAdapter = createIpoAdapter();
            }
            this.ipoListView.setAdapter(this.ipoAdapter);
            // With this fragment as the adapter's callback, taps in the list arrive in
            // handleAction.
            this.ipoAdapter.setCallback(this);
        }
        this.appliedListView = (ListView) getView().findViewById(R.id.appliedIPOListView);
        if (this.appliedListView != null) {
            DebugLog.newBuilder("onActivityCreated __listView").append(SecIPOAppListFragment.class.getSimpleName()).toString();
            View emptyView = activity.getLayoutInflater().inflate(R.layout.view_empty_list, null);
            ((ViewGroup) this.appliedListView.getParent()).addView(emptyView);
            this.appliedListView.setEmptyView(emptyView);
            if (this.appliedAdapter == null) {
                this.appliedAdapter = createAppliedAdapter();
            }
            this.appliedListView.setAdapter(this.appliedAdapter);
            this.appliedAdapter.setCallback(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached root is detached from its old container
        // before being returned again. Otherwise adding it would throw IllegalStateException.
        if (this.rootView != null) {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
        } else {
            this.rootView = layoutInflater.inflate(R.layout.view_sec_ipolist, container, false);
        }
        return this.rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        getArguments();
    }

    @Override
    public boolean handleAction(int action, int p1, Object p2) {
        Context context;
        // Action 4 carries the tapped ipo_master_enq_response_ipo in p2 and opens IPOAppActivity.
        // The extra keys used here are the ones SecIPOApplicationFragment reads in
        // onActivityCreated.
        if (action == 4) {
            Intent intent = new Intent(getActivity(), IPOAppActivity.class);
            intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
            // The disclaimer URL comes from the user settings held by SessionManager, so
            // getUserSetting() must already return a value.
            intent.putExtra(IPOAppActivity.contentUrlKey, SessionManager.getInstance().getUserSetting().getMobileIPODisclaimerURL());
            intent.putExtra(SecIPOApplicationFragment.ipoAppExtraKey, (ipo_master_enq_response_ipo) p2);
            intent.putExtra(SecIPOApplicationFragment.ipoExtraKey, this.ipoMasterResponse);
            getActivity().startActivity(intent);
        } else if (action == 10) {
            final client_ipo_enq_response_application applied = (client_ipo_enq_response_application) p2;
            DebugLog.joinToBuilder("ACTION_IPOAPPLIED_CANCEL : ", p1, " ").append(applied.exchange_code).append(" ")
                    .append(applied.product_code).toString();
            context = ExtendedApplication.getAppContext();
            // The message fills the alert_cancel_ipo template with "code name"; for example,
            // product_code 1234 and name ABC give "1234 ABC".
            String msg = String.format(context.getString(R.string.alert_cancel_ipo), new Object[]{String.format("%s %s", new Object[]{applied.product_code, applied.name})});
            UiHelper.getInstance().showConfirmDialog(getActivity(), msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TradeRequestSender.getInstance().cancelIpoOrder(applied.exchange_code, applied.product_code);
                }
            });
        }
        // Every action is reported as handled, including unknown action codes.
        return true;
    }
}
