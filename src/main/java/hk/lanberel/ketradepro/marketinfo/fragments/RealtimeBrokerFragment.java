/*
 * Real-time broker panel, a hidden overlay showing bid and ask broker queues, transaction times,
 * the stock name, nominal price and change, with buy, sell and dismiss buttons.
 * attachBrokerFragment adds it hidden to a quote screen and stores that screen in a static field
 * that the buy and sell buttons call, while showIn and the dismiss button toggle its visibility.
 * The setters fill child views already present in the inflated layout, put placeholders in slots
 * past the end of a list, and do nothing until onCreateView has bound the views.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.util.TextFormat;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;

public class RealtimeBrokerFragment extends TabbedFragment {
    TextView nominalView;
    TextView nameView;
    private GridLayout bidBoard;
    private GridLayout askBoard;
    /**
     * Inflated once and kept, so a later onCreateView reuses the same layout with its current
     * contents.
     */
    View rootView = null;
    /**
     * Static, so it is shared by every instance; set by attachBrokerFragment and read by the buy
     * and sell buttons.
     */
    private static BaseQuoteFragment orderInput;
    private LinearLayout transTimesBoard;
    private View changeLayout;
    private TextView changeView;
    private TextView changePercentView;

    /**
     * Writes change and percentage with an explicit sign and two decimals, e.g. 0.5 and 1.234
     * become "+0.50" and "+1.23%"; color is a resource id used as the layout background, and the
     * text is forced black on it.
     */
    public void setChangeValues(double change, double changePercent, int color) {
        if (changeView != null) {
            changeView.setText(String.format("%+.2f", change));
            changePercentView.setText(String.format("%+.2f%%", changePercent));
            changeLayout.setBackgroundResource(color);
            changeView.setTextColor(Color.BLACK);
            changePercentView.setTextColor(Color.BLACK);
        }
    }

    /**
     * Fills each bid slot in order with the matching list entry, left-aligned and padded to four
     * characters; slots past the end of the list show three em dashes.
     */
    public void setBidBrokers(ArrayList<String> list) {
        if (bidBoard != null) {
            for (int i = 0; i < bidBoard.getChildCount(); i++) {
                final TextView textView = (TextView) bidBoard.getChildAt(i);
                if (i < list.size()) {
                    SpannableString spannableString = new SpannableString(String.format("%-4s",list.get(i)));
                    // Entries made of a sign, digits and an s, such as "+2s" or "-10S", are shown
                    // bold; anything else stays plain.
                    if (list.get(i).trim().matches("^[+-][0-9]+[sS]$") ) {
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    textView.setText(spannableString);
                } else {
                    textView.setText("\u2014\u2014\u2014");
                }
            }
        }
    }

    /**
     * Each list entry is a comma-separated row spread over the cells of one row layout, e.g. "a,b"
     * into three cells gives a, b and "---". Rows with no entry show "***" in every cell.
     */
    public void setTransTimes(ArrayList<String> list) {
        if (transTimesBoard != null) {
            for (int i = 0; i < transTimesBoard.getChildCount(); i++) {
                final LinearLayout textView = (LinearLayout)transTimesBoard.getChildAt(i);
                if (i < list.size()) {
                    String text = list.get(i);
                    String[] texts = text.split(",");
                    for(int j = 0; j < textView.getChildCount(); j++)
                    {
                        if(j<texts.length) {
                            ((TextView)textView.getChildAt(j)).setText(texts[j]);
                        }else{
                            ((TextView)textView.getChildAt(j)).setText("---");
                        }
                    }
                } else {
                    for(int j = 0; j < textView.getChildCount(); j++)
                    {
                        ((TextView)textView.getChildAt(j)).setText("***");
                    }
                }
            }
        }
    }

    /**
     * Clears name, nominal and change; the nominalView check stands for all of them since
     * onCreateView binds them together.
     */
    public void clearQuote(){
        if (nominalView != null){
            nameView.setText("");
            nominalView.setText("");
            clearChange();
        }
    }

    public void clearChange(){
        if (changeView != null){
            changeLayout.setBackground(null);
            changeView.setText("");
            changePercentView.setText("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.popup_rt_broker, container, false);
        }
        // Lookups rerun on every onCreateView so the fields point into the kept root view.
        bidBoard = (GridLayout)rootView.findViewById(R.id.broker_bid_board);
        askBoard = (GridLayout)rootView.findViewById(R.id.broker_ask_board);
        transTimesBoard = (LinearLayout)rootView.findViewById(R.id.trans_times_board);
        nominalView = (TextView)rootView.findViewById(R.id.nominal_tv_rt);
        nameView = (TextView)rootView.findViewById(R.id.name_tv_rt);
        changeLayout = rootView.findViewById(R.id.change_layout);
        changeView = (TextView)rootView.findViewById(R.id.change_textview);
        changePercentView = (TextView)rootView.findViewById(R.id.changeper_textview);
        rootView.findViewById(R.id.buy_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RealtimeBrokerFragment.orderInput.buyStock();
            }
        });

        rootView.findViewById(R.id.sell_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RealtimeBrokerFragment.orderInput.sellStock();
            }
        });

        final ImageButton nummericButton = (ImageButton)rootView.findViewById(R.id.dismiss_rt_broker);
        nummericButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides rather than removes, so the panel and its data stay attached for the next
                // showIn.
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                ft.hide(RealtimeBrokerFragment.this).commit();
            }
        });
        return rootView;
    }


    /**
     * Nominal text comes from the three-decimal formatter; the name is set whenever nameView is
     * bound.
     */
    public  void setNameAndNominal(String name, double nominal){
        if(nominalView != null){
            String textNominal = TextFormat.formatThreeDecimalsOrEmpty(nominal);
            nominalView.setText(textNominal);
            nameView.setText(name);
        }

        if(nameView != null){
            nameView.setText(name);
        }
    }

    /**
     * Same as setBidBrokers, except entries are not padded to four characters.
     */
    public void setAskBrokers(ArrayList<String> list){
        if (askBoard != null) {
            for (int i = 0; i < askBoard.getChildCount(); i++) {
                final TextView textView = (TextView) askBoard.getChildAt(i);
                if (i < list.size()) {
                    SpannableString spannableString = new SpannableString(list.get(i));
                    if (list.get(i).trim().matches("^[+-][0-9]+[sS]$") ) {
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    textView.setText(spannableString);
                } else {
                    textView.setText("\u2014\u2014\u2014");
                }
            }
        }
    }

    /**
     * Must run before buy or sell is tapped, since those handlers call the stored screen. Adds the
     * panel to the fragment_index_quotex container and hides it in one transaction; when the
     * screen has no fragment manager only the static reference is updated.
     */
    public static void attachBrokerFragment(BaseQuoteFragment orderInput , RealtimeBrokerFragment brokerFragment){
        RealtimeBrokerFragment.orderInput = orderInput;
        String inputLog = "QuoteOrderInput onClick showImpl start " + orderInput;
        String managerLog = "QuoteOrderInput onClick showImpl start " + orderInput.getFragmentManager();
        if(orderInput.getFragmentManager() != null) {
            FragmentTransaction fragmentTransaction = orderInput.getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_index_quotex, brokerFragment);
            fragmentTransaction.hide(brokerFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Shows the panel through the given fragment's manager, the same one attachBrokerFragment
     * added it with.
     */
    public void showIn(Fragment activity){
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.show(RealtimeBrokerFragment.this).commit();
    }
}
