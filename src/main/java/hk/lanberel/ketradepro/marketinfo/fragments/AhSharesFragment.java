/*
 * Streams live prices for a market table, either its plain quote list or its list of A/H share
 * pairs, and writes incoming price maps back into those rows. onVisible and reloadData subscribe,
 * while onHidden and onPause unsubscribe. The isVisible flag decides whether the two-second
 * StreamingListUpdater is scheduled after a subscription. Every streaming check starts from
 * isRealtimeAvailable. updateAhQuote recomputes change percentages and the premium of the H price
 * over the converted A price, using the rate captured while subscribing.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.RankingType;
import hk.lanberel.ketradepro.marketinfo.models.AHStock;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.api.AlternatePriceCache;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.api.TradeRequestSender.ExchangeProductPair;

import java.util.ArrayList;
import java.util.HashMap;

public class AhSharesFragment extends MarketTableStockFragment {

    /**
     * Attaches an empty argument bundle, so getArguments() returns a non-null bundle in later
     * lifecycle steps.
     */
    public static AhSharesFragment newInstance() {
        AhSharesFragment fragment = new AhSharesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts true, is set false by onHidden and true again by onVisible, and is read before each
     * delayed updater is scheduled.
     */
    boolean      isVisible    = true;
    /**
     * -1 marks the rate as not yet derived; subscribeRealtimeQuotes replaces any value outside
     * 0..100, so once a value in that range is held it is kept across later subscriptions.
     */
    double       exchangeRate = -1;

    /**
     * Requires realtime availability, the AHShares ranking type and a non-empty AH list;
     * subscribeRealtimeQuotes consults it only after isStockStreaming returns false.
     */
    final boolean isAhStreaming() {
        boolean onValidAHShareTable = (isRealtimeAvailable()
                && getStockType() == RankingType.AHShares && this.getAhShares() != null && this.getAhShares().size() > 0);
        return onValidAHShareTable;
    }

    /**
     * Reports whether a non-empty quote list can be streamed; it is checked
     * before the AH list.
     */
    final boolean isStockStreaming() {
        if (isRealtimeAvailable() && getQuotes() != null && getQuotes().size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the subscription in a fixed order: it clears the old one, collects exchange/product
     * pairs, queues one price registration for all of them and, while visible, schedules the
     * updater two seconds later. Plain quotes take precedence over AH pairs, and any Throwable is
     * caught and ignored.
     */
    private void subscribeRealtimeQuotes() {
        try {
            if (isRealtimeAvailable()) {
                // unsubscribeAll and the callback reset run before anything new is registered.
                this.unsubscribeRealtimeQuotes();

                ArrayList<ExchangeProductPair> arr = new ArrayList<ExchangeProductPair>();
                if (isStockStreaming()) {
                    ArrayList<Quote> quotes = this.getQuotes();
                    for (int i = 0; i < quotes.size(); i++) {
                        Quote quote = (Quote) quotes.get(i);
                        // Every quote is registered under the fixed exchange "HKEX" with its stock
                        // code.
                        arr.add(new ExchangeProductPair("HKEX",quote.getStock().getCode()));
                    }
                } else if (this.isAhStreaming()) {
                    final ArrayList<AHStock> stockArr = this.getAhShares();
                    String aCodeMessage = "registerRealtimeSreamingQuote isAHStraming : " + stockArr.get(0).getaCode();
                    String hCodeMessage = "registerRealtimeSreamingQuote isAHStraming : " + stockArr.get(0).gethCode();
                    String aNominalMessage = "registerRealtimeSreamingQuote isAHStraming : " + stockArr.get(0).aNominal;
                    String hNominalMessage = "registerRealtimeSreamingQuote isAHStraming : " + stockArr.get(0).hNominal;
                    for (int i = 0; i < stockArr.size(); i++) {
                        AHStock ahStock = stockArr.get(i);

                        // A pair whose A price is exactly 0 is skipped entirely, so neither leg is
                        // registered and it cannot set the rate.
                        if (ahStock.aNominal == 0) {
                            continue;
                        }
                        arr.add(new ExchangeProductPair("HKEX",ahStock.gethCode()));
                        // Each kept pair adds two entries, the H leg on "HKEX" followed by the A
                        // leg on the exchange OrderHelper reports for the A code; for example,
                        // three pairs with one zero A price yield four entries.
                        arr.add(new ExchangeProductPair(OrderHelper.getInstance().exchangeOf(ahStock.getaCode()),ahStock.getaCode()));

                        // Starting from -1, the range check fails, so the first kept pair's
                        // deriveRMBToHKD value is stored; later pairs replace it only if that
                        // value was below 0 or above 100.
                        if (this.exchangeRate < 0 || this.exchangeRate > 100) {
                            this.exchangeRate = ahStock.deriveRMBToHKD();
                        }
                    }
                }
                // Nothing is registered or scheduled when no entry was collected, for example when
                // every AH pair had a zero A price.
                if (arr.size() > 0) {

                    PriceStreamingManager.getInstance().setShouldQuoteScreenAllowProductCodeChangeFromPriceFeed(false);

                    TradeRequestSender.getInstance().queuePriceRegisterForExchangeProducts(arr, false);

                    // Uses the same two-second delay and visibility check as
                    // scheduleStreamingUpdate.
                    if (this.isVisible) {
                        ExtendedApplication.getInstance().runDelayed(
                            2000L, new StreamingListUpdater(this));
                    }
                }

            }
        } catch (Throwable e) {

        }

    }

    /**
     * Checks run in order and return at the first failure: the user setting DZHSSOEnabled, a
     * license type equal to 1, and a null industry code. After those, AHShares needs a non-empty
     * AH list and every other type needs a non-empty quote list.
     */
    private boolean isRealtimeAvailable() {
        boolean isAvailable = SessionManager.getInstance().getUserSetting().DZHSSOEnabled();
        if (!isAvailable) {
            return false;
        }
        
        if (MarketInfoConfig.getInstance().getLicenseType() != 1) {
            return false;
        }
        
        if (this.getIndustryCode() != null) {
            return false;
        }
        
        if (this.getStockType() == RankingType.AHShares) {
            isAvailable = this.getAhShares() != null && this.getAhShares().size() > 0;
        } else {
            isAvailable = this.getQuotes() != null && this.getQuotes().size() > 0;
        }
        
        return isAvailable;
    }

    /**
     * Clears both price callbacks and calls unsubscribeAll, but only while isRealtimeAvailable
     * still holds; otherwise it does nothing.
     */
    private void unsubscribeRealtimeQuotes() {
        try {
            if (isRealtimeAvailable()) {
                PriceStreamingManager.getInstance().setCallback(null);
                AlternatePriceCache.getInstance().setCallback(null);
                TradeRequestSender.getInstance().unsubscribeAll();
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public void onHidden() {
        try {
            this.unsubscribeRealtimeQuotes();
            isVisible = false;
            String message = "AYMarketTableStockFragment : willHidden : " + isVisible;
        } catch (Throwable e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVisible) {
            onHidden();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reloadData() {
        super.reloadData();
        this.subscribeRealtimeQuotes();
    }

    /**
     * Copies the streamed nominal, open, high, low, volume and turnover from the map into the
     * quote, then calls calculate() on it. Any Throwable is ignored, which can leave the quote
     * partly updated.
     */
    public void updateQuote(Quote stock, HashMap<Integer,String> pDict) {

        try {
            stock.nominal = CommonUtils.parseDoubleSafe(pDict.get(PriceStreamingManager.DEFAULT_TEXT_KEY));

            stock.open = CommonUtils.parseDoubleSafe(pDict.get(PriceStreamingManager.RESERVED_KEY_4));
            stock.high = CommonUtils.parseDoubleSafe(pDict.get(PriceStreamingManager.RESERVED_KEY_5));
            stock.low = CommonUtils.parseDoubleSafe(pDict.get(PriceStreamingManager.RESERVED_KEY_6));
            stock.setVolume(pDict.get(PriceStreamingManager.RESERVED_KEY_7));
            stock.setTurnover(pDict.get(PriceStreamingManager.RESERVED_KEY_8));

            stock.calculate();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();

        try {

            this.subscribeRealtimeQuotes();

            isVisible = true;
            String message = "AYMarketTableStockFragment : willAppear : " + isVisible;

        } catch (Throwable e) {

        }
    }

    // Schedules the next streaming list update while the fragment is visible.
    static void scheduleStreamingUpdate(AhSharesFragment fragment) {
        // Checking isVisible on each call means no further update is scheduled once onHidden has
        // set the flag false.
        if (fragment.isVisible) {
            ExtendedApplication.getInstance().runDelayed(2000L, new StreamingListUpdater(fragment));
        }
    }

    /**
     * Reads each leg's nominal price from DEFAULT_TEXT_KEY and its previous close from
     * RESERVED_KEY_3, then derives the change percentages and the premium. For example, H 10 with
     * close 8 gives hChangePer 25, and A 9 at rate 1.1 converts to 9.9, giving a premium of (10 -
     * 9.9) / 9.9 × 100 ≈ 1.01.
     */
    public void updateAhQuote(AHStock ahStock, HashMap<Integer,String> pDict_h, HashMap<Integer,String> pDict_a) {

        try {
            String date = "updateAHStock_QuoteFromPriceDictLite 1 : " + ahStock.aNominal + " " + ahStock.hNominal;
            ahStock.hNominal = CommonUtils.parseDoubleSafe(pDict_h.get(PriceStreamingManager.DEFAULT_TEXT_KEY));
            ahStock.aNominal = CommonUtils.parseDoubleSafe(pDict_a.get(PriceStreamingManager.DEFAULT_TEXT_KEY));
            date = "updateAHStock_QuoteFromPriceDictLite 2 : " + ahStock.aNominal + " " + ahStock.hNominal;
            double h_prevClose = CommonUtils.parseDoubleSafe(pDict_h.get(PriceStreamingManager.RESERVED_KEY_3));
            double a_prevClose = CommonUtils.parseDoubleSafe(pDict_a.get(PriceStreamingManager.RESERVED_KEY_3));

            ahStock.hChangePer = ((ahStock.hNominal - h_prevClose) / h_prevClose) * 100;
            ahStock.aChangePer = ((ahStock.aNominal - a_prevClose) / a_prevClose) * 100;
            // Converts the A price with exchangeRate as it was captured during subscription.
            double temp_premium = (ahStock.aNominal * this.exchangeRate);
            ahStock.premium = ((ahStock.hNominal - temp_premium) / temp_premium) * 100;
            date = "updateAHStock_QuoteFromPriceDictLite 3 : " + ahStock.aNominal + " " + ahStock.hNominal;

        } catch (Throwable e) {
        }
    }

}
