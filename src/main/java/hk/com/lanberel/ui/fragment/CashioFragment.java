/*
 * Switches a cash in/out screen between a deposit tab and a withdrawal tab, each hosted by a child
 * fragment in one container. onCreateView builds the buttons and both children, and
 * onActivityCreated adds the children to the child manager (or reuses ones already there) before
 * drawing the first tab. Each tab change updates currentTab and then runs one of two refresh
 * paths: updateHintVisibility for the CN layout, or updateTabStyles for the other layout. Both
 * paths show only the current child. Selecting withdrawal, by a tap or by fundFlag at creation,
 * also sends a broadcast.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import base.app.debug.util.DebugLog;

public class CashioFragment extends ExtendedFragment implements ConnectionListener {
    public enum Tab {
        DEPOSIT, WITHDRAWAL
    }

    /**
     * Kept only in memory: onSaveInstanceState adds nothing, so a recreated fragment starts on
     * DEPOSIT unless fundFlag selects withdrawal.
     */
    private Tab currentTab = Tab.DEPOSIT;
    private Button depositButton;
    private Button withdrawalButton;

    private View depositHint;
    private View withdrawalHint;

    /**
     * Both children are created in onCreateView and may be swapped in onActivityCreated for
     * instances the child manager already holds, so these fields always point at the fragments
     * that are hidden and shown.
     */
    private Fragment depositFragment;
    private Fragment withdrawalFragment;
	//if true show DepositReceiptFragment, else FundDepositFragment
	Boolean  hvReceipt = true;

  /**
   * Must be called before onCreateView to take effect, since the deposit child is chosen there. A
   * null value would fail when it is unboxed at that check.
   */
  public   void  sethvReceipt(Boolean is){
	  hvReceipt=is;
  };

    /**
     * Resets both buttons to the unselected colours, then recolours for the current tab. With
     * shared colours, only the selected button changes: for DEPOSIT the deposit button gets the
     * selected colours and withdrawal keeps the reset ones. With separate colours, both buttons
     * get tab-specific colours.
     */
    private void updateTabStyles() {

        depositButton.setBackgroundColor(getResources().getColor(R.color.theme1_cashio_tab_no_selected_background_color));
        withdrawalButton.setBackgroundColor(getResources().getColor(R.color.theme1_cashio_tab_no_selected_background_color));
        depositButton.setTextColor(getResources().getColor(R.color.theme1_cashio_tab_no_selected_text_color));
        withdrawalButton.setTextColor(getResources().getColor(R.color.theme1_cashio_tab_no_selected_text_color));

        // Hiding both children first and then showing one keeps exactly one visible, whatever the
        // previous tab was.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(depositFragment);
        transaction.hide(withdrawalFragment);

        switch (currentTab) {
        case DEPOSIT:
            transaction.show(depositFragment);

            if (ExtendedApplication.separateCashioTabColors) {
                depositButton.setBackgroundColor(getResources().getColor(R.color.theme1_cashio_tab_deposit_selected_background_color));
                depositButton.setTextColor(getResources().getColor(R.color.theme1_cashio_tab_deposit_selected_text_color));

                withdrawalButton.setBackgroundColor(getResources().getColor(R.color.theme1_cashio_tab_deposit_no_selected_background_color));
                withdrawalButton.setTextColor(getResources().getColor(R.color.theme1_cashio_tab_deposit_no_selected_text_color));
            }
            else {
                depositButton.setBackgroundColor(getResources().getColor(R.color.theme1_cashio_tab_selected_background_color));
                depositButton.setTextColor(getResources().getColor(R.color.theme1_cashio_tab_selected_text_color));
            }
            break;
        case WITHDRAWAL:
            transaction.show(withdrawalFragment);

            if (ExtendedApplication.separateCashioTabColors) {
                depositButton.setBackgroundColor(getResources().getColor(R.color.theme1_cashio_tab_withdrawal_no_selected_background_color));
                depositButton.setTextColor(getResources().getColor(R.color.theme1_cashio_tab_withdrawal_no_selected_text_color));

                withdrawalButton.setBackgroundColor(getResources().getColor(R.color.theme1_cashio_tab_withdrawal_selected_background_color));
                withdrawalButton.setTextColor(getResources().getColor(R.color.theme1_cashio_tab_withdrawal_selected_text_color));
            }
            else {
                withdrawalButton.setBackgroundColor(getResources().getColor(R.color.theme1_cashio_tab_selected_background_color));
                withdrawalButton.setTextColor(getResources().getColor(R.color.theme1_cashio_tab_selected_text_color));
            }
            break;
        }

        transaction.commit();
    }

    /**
     * Used only with the CN layout, because depositHint and withdrawalHint are looked up only
     * there and stay null otherwise. The hints follow the same hide-all-then-show-one pattern as
     * the child fragments.
     */
    private void updateHintVisibility() {
        depositHint.setVisibility(View.INVISIBLE);
        withdrawalHint.setVisibility(View.INVISIBLE);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(depositFragment);
        transaction.hide(withdrawalFragment);

        switch (currentTab) {
        case DEPOSIT:
            transaction.show(depositFragment);
            depositHint.setVisibility(View.VISIBLE);
            break;
        case WITHDRAWAL:
            transaction.show(withdrawalFragment);
            withdrawalHint.setVisibility(View.VISIBLE);
            break;
        }

        transaction.commit();
    }
    /**
     * Broadcasts the action "callMaximumWithdrawalAPI" whenever the children are about to appear,
     * whichever tab is current.
     */
    @Override
    public void notifyAllChildWillAppear() {
        Activity activity = getActivity();
        Intent intent = new Intent();
        intent.setAction("callMaximumWithdrawalAPI");
		intent.putExtra("callMaximumWithdrawalAPI", "callMaximumWithdrawalAPI");
        getActivity().sendBroadcast(intent);
    }
    @Override
    public void notifyAllChildWillHidden() {

    }

    @Override
    public void onStarted() {

    }
    @Override
    public void initialize(Bundle param) {

    }

    @Override
    public void onFragmentViewCreated(Fragment childFragment) {

    }

    /**
     * Reports every action as handled without acting on it.
     */
    @Override
    public boolean handleAction(int action, int param1, Object param2) {
        return true;
    }

    @Override
    public void onMessageResult(ProtocolMessage msg, int responseAction, int errorcode) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.builder("onActivityCreated").append(CashioFragment.class.getSimpleName()).toString();

        // the built text and the drawable copy are not used
        getActivity();
        depositButton.getBackground().getConstantState().newDrawable();

        // Both children are added once here, or taken back from the child manager when it still
        // holds them, and only hidden or shown afterwards, so their state survives tab switches.
        // This needs depositFragment and withdrawalFragment, which onCreateView assigns.
        FragmentManager fragmentManager = getChildFragmentManager();
        // Tags must stay the same as those used in the add calls below; otherwise a recreated
        // fragment would add a second pair of children to the container.
        Fragment existingDeposit = fragmentManager.findFragmentByTag("cashioDeposit");
        Fragment existingWithdrawal = fragmentManager.findFragmentByTag("cashioWithdrawal");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (existingDeposit != null) {
            depositFragment = existingDeposit;
        } else {
            transaction.add(R.id.cashioContainerLayout, depositFragment, "cashioDeposit");
        }
        if (existingWithdrawal != null) {
            withdrawalFragment = existingWithdrawal;
        } else {
            transaction.add(R.id.cashioContainerLayout, withdrawalFragment, "cashioWithdrawal");
        }
        transaction.commit();

        // Draws the first tab state once the children are in the container, using the same layout
        // split as the click handlers.
        if (ExtendedApplication.isCnVersion) {
            updateHintVisibility();
        }
        else {
            updateTabStyles();
        }
    }

    public CashioFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // For the CN version this inflation is replaced by the CN layout, which is the only one
        // carrying the hint views.
        View v = inflater.inflate(R.layout.view_cashio, container, false);
        
        if (ExtendedApplication.isCnVersion) {
            v = inflater.inflate(R.layout.view_cn_cashio, container, false);

            depositHint = v.findViewById(R.id.depositHint);
            withdrawalHint = v.findViewById(R.id.withdrawalHint);
        }

        depositButton = (Button) v.findViewById(R.id.depositButton);
        withdrawalButton = (Button) v.findViewById(R.id.withdrawalButton);

        // Buttons are null-checked because either layout may lack them. Without a withdrawal
        // button, neither the fundFlag selection nor the withdrawal broadcast can happen.
        if (depositButton != null) {
            depositButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    currentTab = Tab.DEPOSIT;

                    if (ExtendedApplication.isCnVersion) {
                        updateHintVisibility();
                    }
                    else {
                        updateTabStyles();
                    }
                }
            });
        }

        if (withdrawalButton != null) {
            // findViewById on a view matches the view itself when the id is its own, so the
            // listener is set on withdrawalButton.
            withdrawalButton.findViewById(R.id.withdrawalButton).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    currentTab = Tab.WITHDRAWAL;

                    if (ExtendedApplication.isCnVersion) {
                        updateHintVisibility();
                    }
                    else {
                        updateTabStyles();
                    }
					// The broadcast is sent after the tab refresh, using an intent from
					// DebugLog.createIntent built with the same action string that
					// notifyAllChildWillAppear uses.
					Intent intent = DebugLog.createIntent("callMaximumWithdrawalAPI","callMaximumWithdrawalAPI",
														"callMaximumWithdrawalAPI");
					getActivity().sendBroadcast(intent);
                }
            });
        }
        // Runs on every view creation, so a fresh deposit child of the chosen kind is built each
        // time. onActivityCreated discards it if the child manager already has one under the
        // deposit tag.
        if (hvReceipt) {
           depositFragment = new DepositReceiptFragment();
        } else {
           depositFragment = new FundDepositFragment();
        }

        withdrawalFragment = new FundWithdrawalFragment();

        // performClick runs the withdrawal listener synchronously, so currentTab, the refresh and
        // the broadcast all happen before the view is returned. This comes after both children are
        // assigned, which the refresh needs.
        if (withdrawalButton != null) {
            if (ExtendedApplication.getInstance().fundFlag) {
                withdrawalButton.performClick();
            }
        }

        return v;
    }

    @Override
    public void onResponse2(XmlRequestPacket xmlRequestPacket, XMLApiResponseMessage responseMessage, int errorCode) {

    }

    /**
     * Only the superclass state is saved; currentTab and hvReceipt are not kept.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = getArguments();
    }
}
