/*
 * Runs an activity's bottom bar. After the host activity is created, it finds the disclaimer
 * button and the status text view in the activity's layout, and wires the button to open
 * DisclaimerActivity with back controls shown and the left drawer button hidden. Hosts store a
 * disclaimer URL through setDisclaimerURL and write status text through the setters, which look
 * the text view up again on every call.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import base.app.debug.util.DebugLog;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.DisclaimerActivity;
import hk.com.lanberel.util.AppLanguage;

public class FooterBarFragment extends ExtendedFragment implements MarketInfoFragment.OnFragmentViewCreatedListener {

    /**
     * Built by DebugLog.appendAndBuild, like ActionBarFragment's keys; onActivityCreated reads it
     * with a default of false.
     */
    public static String footerVisibleExtra = DebugLog.appendAndBuild(new StringBuilder(), ".FOOTER_VISIBLE");
    private String disclaimerUrl = null;

    private TextView rightFooterBarTimeTextView = null;
    private Button leftFooterBarDisclaimerButton = null;

    /**
     * onCreateView inflates whatever this returns, so a subclass can swap in another footer
     * layout.
     */
    public @LayoutRes int getLayoutResourceId(){
        return R.layout.view_footerbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        View view = this.getView();

    }

    /**
     * The extras reuse ActionBarFragment's keys, so the disclaimer screen shows both back controls
     * and no drawer button, and bottomButtonHiddenKey hides its bottom button.
     */
    protected void openDisclaimer()
    {
        Intent i = new Intent(getActivity(), DisclaimerActivity.class);
        i.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
        i.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
        i.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
        i.putExtra(DisclaimerActivity.bottomButtonHiddenKey, true);
        startActivity(i);
    }

    /**
     * Returns the Button typed as a TextView; it is null before onActivityCreated runs.
     */
    public TextView getLeftFooterBarDisclaimerButton() {
        return leftFooterBarDisclaimerButton;
    }

    public TextView getRightFooterBarTimeTextView() {
        return rightFooterBarTimeTextView;
    }

    /**
     * Returns the value last passed to setDisclaimerURL, or null if none was set.
     */
    protected String getDisclaimerUrl() {
        return disclaimerUrl;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        boolean getIntentFooterBarVisible = activity.getIntent().getBooleanExtra(
                FooterBarFragment.footerVisibleExtra, false);


        // The activity layout must contain leftFooterBarDisclaimerButton; otherwise the listener
        // call below throws and onActivityCreated fails.
        this.leftFooterBarDisclaimerButton = (Button) activity.findViewById(R.id.leftFooterBarDisclaimerButton);
        this.rightFooterBarTimeTextView = (TextView) activity.findViewById(R.id.rightFooterBarTimeTextView);

        leftFooterBarDisclaimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDisclaimer();
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();

    }


    public void setDisclaimerURL(String disclaimerURL) {
        this.disclaimerUrl = disclaimerURL;
    }

    /**
     * Joins the localized label and the value with one space. For example, a label of "Updated"
     * and "10:30" gives "Updated 10:30". Throws if the layout has no rightFooterBarTimeTextView.
     */
    public void setLastUpdated(String lastUpdated)
    {
        TextView tv = (TextView) getActivity().findViewById(R.id.rightFooterBarTimeTextView);
        String updatedFormat = AppLanguage.getInstance().getStringRes(R.string.footer_lastupdated_text);
        tv.setText(String.format("%s %s", updatedFormat, lastUpdated));
    }

    /**
     * getString needs the fragment to be attached to an activity. This overload takes the text
     * from the fragment's resources, not from AppLanguage as setLastUpdated does.
     */
    public void setText(@StringRes int res)
    {
        TextView tv = (TextView) getActivity().findViewById(R.id.rightFooterBarTimeTextView);
        tv.setText(getString(res));
    }

    public void setText(String message)
    {
        TextView tv = (TextView) getActivity().findViewById(R.id.rightFooterBarTimeTextView);
        tv.setText(message);
    }

    @Override
    public void notifyAllChildWillAppear() {

    }

    @Override
    public void notifyAllChildWillHidden() {

    }

    @Override
    public void onFragmentViewCreated(Fragment f) {

    }
}
