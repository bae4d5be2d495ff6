/*
 * Application form for one IPO, opened by SecIPOAppListFragment with the chosen IPO record and the
 * full master response in the activity's intent. onActivityCreated reads both, and initViews binds
 * the widgets and stores the selected quantity and loan-ratio indexes as Integer tags on their
 * buttons. updateViews recomputes every displayed value from those indexes, and choosing a new
 * option in either list dialog changes the tag and reruns it. The send button shows a confirmation
 * dialog holding a bitmap of the details panel. On confirm, onConfirm sends the order with the
 * selected values and closes the activity.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.fragment.dialog.IpoConfirmationDialogFragment;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.ipo_master_enq_response;
import hk.com.lanberel.xml.model.ipo_master_enq_response_ipo;

public class SecIPOApplicationFragment extends ExtendedFragment implements ConnectionListener, IpoConfirmationDialogFragment.ConfirmListener {
    /**
     * Intent extra keys shared with SecIPOAppListFragment, which writes them. Both are built by
     * DebugLog.buildKey with a fixed suffix, so the writer and the reader get the same string.
     */
    public static String ipoAppExtraKey = DebugLog.buildKey(new StringBuilder(), ".IPO_APP");
    public static String ipoExtraKey = DebugLog.buildKey(new StringBuilder(), ".IPO");
    private Button applyQtyButton;
    private TextView applyAmountView;
    private TextView closeTimeView;
    private View detailsLayout;
    private View dividerView;
    private TextView handlingFeeView;
    private TextView interestPView;
    private TextView interestView;
    private TextView loanAmountView;
    private Button loanFinancingButton;
    private TextView marginEndTimeView;
    /**
     * Set once in onActivityCreated and never changed afterwards. Every calculation reads from
     * these two fields.
     */
    private ipo_master_enq_response_ipo ipoData = null;
    private ipo_master_enq_response ipoResponse = null;
    private TextView maxLoanRatioView;
    private TextView openTimeView;
    private TextView productNameView;
    private Button sendButton;

    /**
     * The button's tag holds the index last chosen in the quantity dialog. The master response
     * maps that index, together with ipoData, to the value sent in the order.
     */
    private String getApplyQtyValue() {
        return ipoResponse.getIPOQtyValueAt(ipoData, (Integer) applyQtyButton.getTag());
    }

    /**
     * Same scheme for the loan ratio, except the lookup lives on the IPO record itself.
     */
    private String getLoanRatioValue() {
        return ipoData.getIPOLoanRatioAt((Integer) loanFinancingButton.getTag());
    }

    void initViews() {
        this.detailsLayout = getView().findViewById(R.id.ipoDetailsLayout);
        TextView headerTextView = (TextView) getView().findViewById(R.id.headerTextView);
        this.productNameView = (TextView) getView().findViewById(R.id.productNameTextView);
        this.applyQtyButton = (Button) getView().findViewById(R.id.applyQtyValueButton);
        this.applyAmountView = (TextView) getView().findViewById(R.id.applyAmountValueTextView);
        this.openTimeView = (TextView) getView().findViewById(R.id.openTimeValueTextView);
        this.closeTimeView = (TextView) getView().findViewById(R.id.closeTimeValueTextView);
        this.marginEndTimeView = (TextView) getView().findViewById(R.id.marginEndTimeValueTextView);
        this.maxLoanRatioView = (TextView) getView().findViewById(R.id.maxLoanRatioValueTextView);
        this.loanFinancingButton = (Button) getView().findViewById(R.id.loanFinancingValueButton);
        this.loanAmountView = (TextView) getView().findViewById(R.id.loanAmountValueTextView);
        this.interestPView = (TextView) getView().findViewById(R.id.interestPValueTextView);
        this.interestView = (TextView) getView().findViewById(R.id.interestValueTextView);
        this.handlingFeeView = (TextView) getView().findViewById(R.id.handlingFeeValueTextView);
        this.sendButton = (Button) getView().findViewById(R.id.sendButton);
        this.dividerView = getView().findViewById(R.id.divider_view);
        // Index 0 is the default selection. updateViews and the getters cast these tags to
        // Integer, so the tags must be set before updateViews first runs.
        this.applyQtyButton.setTag(Integer.valueOf(0));
        this.applyQtyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] titles = SecIPOApplicationFragment.this.ipoResponse.getIPOQtyTitleArray(SecIPOApplicationFragment.this.ipoData);
                UiHelper.getInstance().showListDialog(SecIPOApplicationFragment.this.getActivity(), titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position tapped in the title array. That keeps the tag a
                        // valid index into the same array when updateViews reads it.
                        SecIPOApplicationFragment.this.applyQtyButton.setTag(Integer.valueOf(which));
                        SecIPOApplicationFragment.this.updateViews();
                    }
                });
            }
        });
        this.loanFinancingButton.setTag(Integer.valueOf(0));
        this.loanFinancingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] titles = SecIPOApplicationFragment.this.ipoData.getIPOLoanRatioTitleArray();
                UiHelper.getInstance().showListDialog(SecIPOApplicationFragment.this.getActivity(), titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SecIPOApplicationFragment.this.loanFinancingButton.setTag(Integer.valueOf(which));
                        SecIPOApplicationFragment.this.updateViews();
                    }
                });
            }
        });
        this.sendButton.setTag(Integer.valueOf(0));
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation shows a snapshot of the details panel as it is currently
                // computed. onConfirm runs through the callback set right after the dialog is
                // shown.
                IpoConfirmationDialogFragment dialog = IpoConfirmationDialogFragment.newInstance(UiHelper.captureViewBitmap(SecIPOApplicationFragment.this.detailsLayout));
                dialog.show(SecIPOApplicationFragment.this.getFragmentManager(), "dialog");
                dialog.setCallback(SecIPOApplicationFragment.this);
            }
        });
        // For one specific package name only, the send button switches between pressed and normal
        // backgrounds. Action 0 is ACTION_DOWN and 1 is ACTION_UP; returning false lets the click
        // listener still fire.
        if (getActivity().getPackageName().toString().equals("hk.com.lanberel.run.trade")) {
            this.sendButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressWarnings("deprecation")
				public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == 0) {
                        SecIPOApplicationFragment.this.sendButton.setBackground(SecIPOApplicationFragment.this.getResources().getDrawable(R.drawable.sec_login_btn_pressed));
                    } else if (event.getAction() == 1) {
                        SecIPOApplicationFragment.this.sendButton.setBackground(SecIPOApplicationFragment.this.getResources().getDrawable(R.drawable.sec_login_btn));
                    }
                    return false;
                }
            });
        }
    }

    void updateViews() {
        double interestDays;
        this.productNameView.setText(String.format("%s %s", new Object[]{this.ipoData.product_code, this.ipoData.name}));
        // Titles are looked up with the same index the value getters use, so each label matches
        // the value that will be sent.
        this.applyQtyButton.setText(this.ipoResponse.getIPOQtyTitleArray(this.ipoData)[((Integer) this.applyQtyButton.getTag()).intValue()]);
        this.loanFinancingButton.setText(this.ipoData.getIPOLoanRatioTitleArray()[((Integer) this.loanFinancingButton.getTag()).intValue()]);
        double interestPercentage = CommonUtils.parseDoubleSafe(this.ipoData.interest_rate);
        // Like the other fields, interest_day is parsed safely, so an empty or non-numeric value
        // does not throw.
        int numberOfInterestDays = CommonUtils.parseIntSafe(this.ipoData.interest_day);
        double applyAmount = CommonUtils.parseDoubleSafe(this.ipoResponse.getIPOAmountValueAt(this.ipoData, ((Integer) this.applyQtyButton.getTag()).intValue()));
        CommonUtils.parseIntSafe(getApplyQtyValue());
        double loanAmount = 0.0d;
        // A ratio of 0, or one that fails to parse, leaves both the loan amount and the interest
        // at 0.0.
        int loanRatio = CommonUtils.parseIntSafe(getLoanRatioValue());
        double interestCharge = 0.0d;
        if (loanRatio > 0) {
            // The loan is the ratio's percentage of the application amount; for example, 10000 at
            // ratio 90 gives 9000.
            loanAmount = CommonUtils.roundTwoDecimals(applyAmount * ((double) loanRatio) / 100.0d);
            interestPercentage = CommonUtils.roundTwoDecimals(interestPercentage);
            interestDays = CommonUtils.roundTwoDecimals((double) numberOfInterestDays);
            // the interest rate is a yearly percentage, hence 365 days * 100
            if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
                interestCharge = CommonUtils.roundTwoDecimals((interestPercentage * loanAmount) / 36500.0d) * interestDays;
            } else {
                interestCharge = CommonUtils.roundTwoDecimals(((interestPercentage * loanAmount) * interestDays) / 36500.0d);
            }
        }
        String applyAmountStr = CommonUtils.formatTwoDecimals(applyAmount);
        // Each amount is shown as the currency followed by its two-decimal string passed through
        // formatStringThree.
        this.applyAmountView.setText(String.format("%s %s", new Object[]{this.ipoData.ccy, CommonUtils.formatStringThree(applyAmountStr)}));
        this.loanAmountView.setText(String.format("%s %s", new Object[]{this.ipoData.ccy, CommonUtils.formatStringThree(CommonUtils.formatTwoDecimals(loanAmount))}));
        this.interestView.setText(String.format("%s %s", new Object[]{this.ipoData.ccy, CommonUtils.formatStringThree(CommonUtils.formatTwoDecimals(interestCharge))}));
        this.openTimeView.setText(this.ipoData.start_time);
        this.closeTimeView.setText(this.ipoData.close_time);
        this.marginEndTimeView.setText(this.ipoData.margin_close_time);
        // %% in the format prints a literal percent sign after the raw string value.
        this.maxLoanRatioView.setText(String.format("%s %%", new Object[]{this.ipoData.max_margin_ratio}));
        this.interestPView.setText(String.format("%s %% / %s %s", new Object[]{this.ipoData.interest_rate, this.ipoData.interest_day, getString(R.string.ipoapp_date_str)}));
        String handlingFeeString;
        // A waived web charge shows a flat 0. Otherwise the charge is shown alone when loan_charge
        // parses to 0; when it does not, the template also gets charge plus loan_charge, so 100
        // and 50 give 100 and 150.
        if ("Y".equals(this.ipoData.waive_web_charge)) {
            handlingFeeString = String.format("%s 0", new Object[]{this.ipoData.ccy});
        } else {
            int number_of_lots = CommonUtils.parseIntSafe(this.ipoData.charge);
            int loan_charge = CommonUtils.parseIntSafe(this.ipoData.loan_charge);
            if (loan_charge == 0) {
                handlingFeeString = String.format("%s %d", new Object[]{this.ipoData.ccy, Integer.valueOf(number_of_lots)});
            } else {
                handlingFeeString = String.format(getString(R.string.ipoapp_handling_charge_template), new Object[]{this.ipoData.ccy, Integer.valueOf(number_of_lots), Integer.valueOf(number_of_lots + loan_charge)});
            }
        }
        this.handlingFeeView.setText(handlingFeeString);
        // 0 is View.VISIBLE. The send button's styling is reapplied on every update.
        this.dividerView.setVisibility(0);
        this.sendButton.setBackground(getResources().getDrawable(R.drawable.sec_login_btn));
        this.sendButton.setTextColor(getResources().getColor(R.color.theme1_ipo_button_text_colour));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.newBuilder("onActivityCreated").append(SecIPOApplicationFragment.class.getSimpleName()).toString();
        getActivity();
        // getExtras() returns null when the intent has no extras, and the casts expect the types
        // SecIPOAppListFragment put in. Both reads must succeed before initViews and updateViews
        // run.
        this.ipoData = (ipo_master_enq_response_ipo) getActivity().getIntent().getExtras().get(ipoAppExtraKey);
        this.ipoResponse = (ipo_master_enq_response) getActivity().getIntent().getExtras().get(ipoExtraKey);
        initViews();
        updateViews();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.view_sec_ipoapp, container, false);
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
    public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int requestType) {
        if (response != null && ((response instanceof hk.com.lanberel.xml.model.response))) {
            try {
                Integer.parseInt(response.status);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Reads the same indexes as updateViews, so the order matches what the form shows. The
     * activity is finished right after addIpoOrder, without waiting for a reply. Any failure is
     * printed and the activity stays open.
     */
    @Override
    public void onConfirm() {
        try {
            String exchCode = this.ipoData.exchange_code;
            String prodCode = this.ipoData.product_code;
            String ipoId = this.ipoData.id;
            String qtyStr = getApplyQtyValue();
            String loanRatio = this.ipoData.getIPOLoanRatioAt((Integer) this.loanFinancingButton.getTag());
            TradeRequestSender.getInstance().addIpoOrder(exchCode, prodCode, qtyStr, loanRatio, ipoId);
            getActivity().finish();
        } catch (Throwable e) {
            e.printStackTrace();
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
        // Takes over the SessionManager callback while visible, so replies are delivered to
        // onResponse2 here. Unlike the list screen, this one sends no request when it appears.
        SessionManager.getInstance().setCallback(this);
        SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
    }

    @Override
    public void notifyAllChildWillHidden() {
        // Paired with notifyAllChildWillAppear; this clears both values it set.
        SessionManager.getInstance().setCallback(null);
        SessionManager.getInstance().setUIContext(null);
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {
    }

    @Override
    public void initialize(Bundle bundle) {
    }

    /**
     * Every action is reported as handled, and none does anything.
     */
    @Override
    public boolean handleAction(int action, int p1, Object p2) {
        return true;
    }
}
