/*
 * Button that, when tapped, opens a ClientAccSearchDialog and then shows the title of the client
 * account picked there. A FragmentManager must be given through setFm before taps do anything. The
 * dialog reports back through ClientAccSearchCallback. The chosen id, title and value go into one
 * static ClientAccount shared by every instance of this button.
 */
package hk.com.lanberel.ui.view;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import hk.lanberel.ketradepro.marketinfo.fragments.ClientAccSearchDialog;
import hk.lanberel.ketradepro.marketinfo.fragments.ClientAccSearchDialog.ClientAccSearchCallback;
import hk.com.lanberel.xml.model.id_value_response_item;

public class PressedClientAccEffectButton extends Button implements OnClickListener, ClientAccSearchCallback {

    /**
     * Holds a chosen account's id, title and value; the fields stay null until a selection with a
     * non-null id arrives.
     */
    public static class ClientAccount {
        String clientAccId;
        String clientAccTitle;
        String clientAccValue;

        public String getClient_acc_id() {
            return clientAccId;
        }

        public String getClient_acc_title() {
            return clientAccTitle;
        }

        public String getClient_acc_value() {
            return clientAccValue;
        }

        public void setClient_acc_id(String client_acc_id) {
            this.clientAccId = client_acc_id;
        }

        public void setClient_acc_title(String client_acc_title) {
            this.clientAccTitle = client_acc_title;
        }

        public void setClient_acc_value(String client_acc_value) {
            this.clientAccValue = client_acc_value;
        }

    }

    /**
     * Static, so a selection made through any button overwrites the account held for all of them,
     * and the account outlives each button.
     */
    private static ClientAccount clientAccount = new ClientAccount();
    private FragmentManager      fragmentManager;

    public PressedClientAccEffectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        PressEffectUtil.applyPressEffect(this);
        // The button is its own click listener; PressEffectUtil's touch listener does not consume
        // events, so both run.
        setOnClickListener(this);
    }

    public PressedClientAccEffectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        PressEffectUtil.applyPressEffect(this);
        setOnClickListener(this);
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onItemSelected(id_value_response_item item) {
        try {
            String idfromItem = item.id;
            String titlefromItem = item.title;
            String valuefromItem = item.value;
            // Items without an id are ignored, which keeps the previous selection and text.
            if (idfromItem == null) {
                return;
            }

            clientAccount.setClient_acc_id(idfromItem);
            clientAccount.setClient_acc_title(titlefromItem);
            clientAccount.setClient_acc_value(valuefromItem);
            setText(clientAccount.getClient_acc_title());
        } catch (Exception e) {
            // Any exception, such as the one from a null item, is printed and swallowed.
            e.printStackTrace();
        }

    }

    /**
     * @return the fm
     */
    public FragmentManager getFm() {
        return fragmentManager;
    }

    @Override
    public void onClick(View v) {
        // Without a FragmentManager the tap does nothing.
        if (fragmentManager != null) {
            // A new dialog is created on each tap with an empty selectedExchangeString argument
            // and shown under the tag "target"; this button becomes its callback right after show.
            ClientAccSearchDialog dialog = new ClientAccSearchDialog();
            Bundle args = new Bundle();
            args.putString("selectedExchangeString", "");
            dialog.setArguments(args);
            dialog.show(fragmentManager, "target");
            dialog.setCallback(this);
        }
    }

    /**
     * @param fm
     *            the fm to set
     */
    public void setFm(FragmentManager fm) {
        this.fragmentManager = fm;
    }

}
