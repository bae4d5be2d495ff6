/*
 * Shows a strip of index quotes that flips from one index row to the next, and refreshes the rows
 * on a timer while the fragment is resumed. onViewCreated builds one row per index code and tags
 * the row with that code. It also builds the IndexesQuoteRequest and starts the flipping. Each
 * refresh either asks the app wrapper to stream the codes or runs the spice request. reloadData
 * then fills every row from one of two sources: the wrapper's cached quote maps, or the quotes
 * list that the last successful request stored. Whether the wrapper's isLanberelPriceServer() is
 * true decides the source, and it is checked again on every call.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.config.IndexRegion;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.lanberel.ketradepro.marketinfo.models.IndexesQuote;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.network.IndexesQuoteRequest;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseSpiceFragment;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;

/**
 * Shows a flipping bar of index quotes. The quotes come either from AppServiceWrapper when its isLanberelPriceServer()
 * is true, or from an IndexesQuoteRequest through the spice manager.
 */
public class IndexBarFragment extends BaseSpiceFragment {

    /**
     * Whatever is set here must also be a MarketInfoFragment.TabActionHandler, because both click
     * handlers cast it to that type before use.
     */
    public interface ActionListener {
        void onIndexBarClicked();
    }

    /**
     * Built once in onViewCreated and reused by every spice refresh, so its real-time flag and
     * codes are fixed when the view is created.
     */
    private IndexesQuoteRequest quoteRequest;
    /**
     * Holds the most recent successful spice result and is only read on the non-wrapper path of
     * reloadData.
     */
    private ArrayList<Quote> quotes = new ArrayList<Quote>();

    private ViewFlipper viewFlipper;

    /**
     * Kept across onCreateView calls so a recreated view reuses the same inflated layout.
     */
    private View rootView = null;

    private IndexBarFragment.ActionListener actionListener;
    /**
     * Null whenever no refresh is scheduled; onResume only creates a timer when this is null, so
     * two timers never run together.
     */
    Timer timer;

    /**
     * Checked in onResume to decide whether a refresh timer may start at all.
     */
    private boolean indexBarDisabled = false;

    public IndexBarFragment.ActionListener getActionListener() {
        return actionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only on the first call; later calls return the same view with just its
        // visibility recomputed.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_index_quote, container, false);
        }
        if (MarketInfoConfig.getInstance().isPhillip_logic()) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops periodic refreshes while paused; clearing the field lets onResume schedule a fresh
        // Timer, since a cancelled Timer cannot be reused.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!indexBarDisabled) {
            String message = "setIndexBarDisabled 11111 : " + indexBarDisabled
                    + " " + MarketInfoConfig.getInstance().getIndexbarQuoteRequestInterval()
                    + " " + AppServiceWrapper.getWrapperInstance().isLanberelPriceServer();
            // An interval of 10000000 ms or more leaves auto-refresh off. Otherwise the first
            // refresh runs at once (delay 0) and then repeats every interval ms on the Timer
            // thread, which IndexRefreshTask hands back to the main thread.
            if (timer == null && MarketInfoConfig.getInstance().getIndexbarQuoteRequestInterval() < 10000000) {
                timer = new Timer();
                timer.schedule(new IndexRefreshTask(this), 0L, MarketInfoConfig.getInstance().getIndexbarQuoteRequestInterval());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.more_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    ((MarketInfoFragment.TabActionHandler) actionListener).onMoreClicked();
                }
            }
        });

        // Refreshes this bar first, then the outer market-info fragment when a listener is set.
        view.findViewById(R.id.refresh_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                refreshMarketInfo();
                if (actionListener != null) {
                    ((MarketInfoFragment.TabActionHandler) actionListener).outerFragment.refreshMarketInfo();
                }
            }
        });

        // These defaults apply only when the wrapper path is off. When it is on, the codes come
        // from the comma-separated list in the wrapper's getHiddenStreamingProductId().
        String[] indexes = new String[]{"HSI", "HSCEI"};
        if (AppServiceWrapper.getWrapperInstance().isLanberelPriceServer()) {
            indexes = AppServiceWrapper.getWrapperInstance().getHiddenStreamingProductId().split(",");
            // A single code such as "HSI" becomes the pair ["HSI", "HSI"], so the flipper has two
            // rows to alternate between.
            if (indexes.length == 1) {
                indexes = (indexes[0] + "," + indexes[0]).split(",");
            }
        }

        quoteRequest = new IndexesQuoteRequest();
        String status = "---------indexrt status isHKIndexesRealTime : " + MarketInfoConfig.getInstance().isHKIndexesRealTime();
        quoteRequest.setRealTime(MarketInfoConfig
                .getInstance().isHKIndexesRealTime());
        quoteRequest.setIndexType(IndexRegion.HK);
        quoteRequest.setStockCodes(Arrays.asList(indexes));

        viewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.index_push_up_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.index_push_up_out));
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Re-applies the stored flag now that viewFlipper is assigned, because disabling hides the
        // flipper view.
        setIndexBarDisabled(indexBarDisabled);

        View child;
        ImageView moreImageView = (ImageView) view.findViewById(R.id.more_imageview);
        if (MarketInfoConfig.getInstance().autoRefresh) {
            moreImageView.setVisibility(View.GONE);
        }

        // One row per code. Its tag carries the code so reloadData can match each row to a quote,
        // and duplicate codes give duplicate rows showing the same data.
        for (String index : indexes) {

            child = inflater.inflate(R.layout.index_quote_index, null);
            child.setTag(index);

            String message = "---------indexrt status isHKIndexesRealTime : " + index;

            viewFlipper.addView(child);
        }

        // Fills the rows from whatever data is already cached; no request is sent here, because
        // the first fetch comes from the timer that onResume starts.
        reloadData();

        viewFlipper.startFlipping();
    }

    @Override
    public void refreshMarketInfo() {
        if (AppServiceWrapper.getWrapperInstance().isLanberelPriceServer()) {
            String[] indexes = AppServiceWrapper.getWrapperInstance().getHiddenStreamingProductId().split(",");
            // When isRealTimeIndexBar() is true, the wrapper is given one call per code. Otherwise it gets the
            // whole array in a single call.
            if (AppServiceWrapper.getWrapperInstance().isRealTimeIndexBar()) {
                for (int i = 0; i < indexes.length; i++) {
                    AppServiceWrapper.getWrapperInstance().registerPrice(indexes[i], false, false);
                }
            } else {
                AppServiceWrapper.getWrapperInstance().subscribeQuotes(indexes, false);
            }
            // Draws whatever the wrapper has cached so far. Quotes that arrive later show up on a
            // later refresh.
            reloadData();
        } else {
            // A failed request leaves both the quotes list and the rows as they were.
            getSpiceManager().execute(quoteRequest, new RequestListener() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                }

                @Override
                public void onRequestSuccess(Object o) {
                    IndexesQuote indexesQuote = (IndexesQuote) o;
                    if (indexesQuote != null) {
                        // Replaces the whole list so that reloadData only sees codes from the
                        // latest response.
                        quotes.clear();
                        quotes.addAll(indexesQuote);
                        reloadData();
                    }
                }
            });
        }
    }

    @Override
    public void reloadData() {

        String message = "setIndexBarDisabled 1 : reloadData " + MarketInfoConfig.getInstance().getIndexbarQuoteRequestInterval();

        View child;
        TextView nameLabel;
        TextView nominalLabel;
        TextView changeLabel;

        if (AppServiceWrapper.getWrapperInstance().isLanberelPriceServer()) {
            try {
                for (int i = 0; i < viewFlipper.getChildCount(); i++) {
                    child = viewFlipper.getChildAt(i);

                    nameLabel = (TextView) child.findViewById(R.id.name_textview);
                    nominalLabel = (TextView) child.findViewById(R.id.nominal_textview);
                    changeLabel = (TextView) child.findViewById(R.id.change_textview);
                    // Cleared up front so that a code with no cached quote is left showing
                    // nothing.
                    nameLabel.setText("");
                    nominalLabel.setText("");
                    changeLabel.setText("");


                    String code = (String) child.getTag();
                    if (StringUtils.isEmpty(code)) {
                        nameLabel.setText("");
                        nominalLabel.setText("");
                        changeLabel.setText("");
                    } else {
                        HashMap<Integer, String> info = AppServiceWrapper.getWrapperInstance().fetchCachedQuote(code);
                        if (info != null) {
                            String name = AppServiceWrapper.getWrapperInstance().getDescriptionField(info);
                            String last = AppServiceWrapper.getWrapperInstance().getDefaultTextField(info);
                            String preCose = AppServiceWrapper.getWrapperInstance().getField3(info);
                            String turnOver = AppServiceWrapper.getWrapperInstance().getField8(info);
                            String volume = AppServiceWrapper.getWrapperInstance().getField7(info);


                            // If either field does not parse as a number, control jumps to the
                            // catch below and the remaining rows keep their previous text for this
                            // pass.
                            double nominal = Double.parseDouble(last);
                            double close = Double.parseDouble(preCose);

                            // Price mode needs both the last price and the previous close to be
                            // positive. Otherwise the row falls back to volume and turnover.
                            if (nominal > 0 && close > 0) {
                                nameLabel.setText(name);
                                double change = nominal - close;
                                // For example, a last price of 20100 and a close of 20000 give a
                                // change of 100 and a changePer of 0.5, shown as "+100.00(+0.50%)
                                // ".
                                double changePer = change / close * 100;

                                nominalLabel.setText(TextFormat.formatTwoDecimalsOrEmpty(nominal));

                                if ((turnOver != null) && !turnOver.equals("")) {
                                    changeLabel.setText(String.format("%+.2f(%+.2f%%)  ", change, changePer));
                                } else {
                                    changeLabel.setText(String.format("%+.2f(%+.2f%%)  ", change, changePer));
                                }


                                // The colour comes from the sign of the change, so the price and
                                // change labels always share one rise/fall colour.
                                int fontColor = RiseFallColors.getInstance().getRiseFallColor(change);
                                nominalLabel.setTextColor(fontColor);
                                changeLabel.setTextColor(fontColor);

                            } else {
                                // Shows the volume and turnover strings as they are, coloured as a
                                // rise by passing a positive 1.0.
                                if ((volume != null) && (turnOver != null)) {

                                    nameLabel.setText(name);

                                    int fontColor = RiseFallColors.getInstance().getRiseFallColor(1.0);
                                    final String volumeLabel = String.format("%s %s", getActivity().getString(R.string.index_volume), volume);
                                    final String turnoverLabel = String.format("%s %s", getActivity().getString(R.string.index_turnover), turnOver);
                                    nominalLabel.setText(volumeLabel);
                                    changeLabel.setText(turnoverLabel);

                                    nominalLabel.setTextColor(fontColor);
                                    changeLabel.setTextColor(fontColor);
                                } else {
                                    nameLabel.setText("");
                                    nominalLabel.setText("");
                                    changeLabel.setText("");
                                }
                            }

                        }
                    }
                }
            } catch (Throwable ex) {

            }
        } else {
            // The row is matched by a linear search of quotes that ignores case. The first match
            // wins.
            for (int i = 0; i < viewFlipper.getChildCount(); i++) {
                child = viewFlipper.getChildAt(i);

                nameLabel = (TextView) child.findViewById(R.id.name_textview);
                nominalLabel = (TextView) child.findViewById(R.id.nominal_textview);
                changeLabel = (TextView) child.findViewById(R.id.change_textview);

                String code = (String) child.getTag();
                if (StringUtils.isEmpty(code)) {
                    nameLabel.setText("");
                    nominalLabel.setText("");
                    changeLabel.setText("");
                } else {
                    Quote quote = null;
                    for (Quote q : quotes) {
                        if (q.getStock().getCode().equalsIgnoreCase(code)) {
                            quote = q;
                            break;
                        }
                    }

                    if (quote == null) {
                        nameLabel.setText("");
                        nominalLabel.setText("");
                        changeLabel.setText("");
                    } else {
                        String codeMessage = "setIndexBarDisabled 1 : reloadData " + quote.getStock().getCode();

                        // This path labels the row with the stock code, not a descriptive name.
                        nameLabel.setText(quote.getStock().getCode());

                        // Uses the change and changePer already carried on the Quote, rather than
                        // computing them from nominal and close.
                        if (quote.nominal > 0 && quote.close > 0) {
                            String changeMessage = "setIndexBarDisabled 1 : reloadData " + quote.change;

                            nominalLabel.setText(TextFormat.formatTwoDecimalsOrEmpty(quote.nominal));
                            changeLabel.setText(String.format("%+.2f(%+.2f%%)", quote.change, quote.changePer));

                            int fontColor = RiseFallColors.getInstance().getRiseFallColor(quote.change);
                            nominalLabel.setTextColor(fontColor);
                            changeLabel.setTextColor(fontColor);
                        } else {
                            nominalLabel.setText("");
                            changeLabel.setText("");
                        }
                    }
                }
            }
        }
    }

    public void setActionListener(IndexBarFragment.ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Disabling cancels the timer and hides the flipper. Passing false only stores the flag: it
     * neither shows the flipper again nor starts a timer, which only onResume can do.
     */
    public void setIndexBarDisabled(boolean indexBarDisabled) {
        this.indexBarDisabled = indexBarDisabled;
        if (indexBarDisabled) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            viewFlipper.setVisibility(View.INVISIBLE);
        }
    }
}
