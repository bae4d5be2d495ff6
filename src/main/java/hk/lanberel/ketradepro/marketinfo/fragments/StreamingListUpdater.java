/*
 * Copies cached streaming prices into the rows of an AhSharesFragment and then schedules its next
 * pass through AhSharesFragment.scheduleStreamingUpdate. In stock mode each Quote row is looked up
 * in the "HKEX" cache by its code. In A/H mode each AHStock row needs both its A-share quote, from
 * the exchange OrderHelper gives for the A code, and its H-share quote from "HKEX". Rows missing
 * any needed cached quote are skipped and keep their old values. The fragment's reloadData runs
 * only when at least one row was updated in the pass.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.lanberel.ketradepro.marketinfo.models.AHStock;
import hk.lanberel.ketradepro.marketinfo.models.Quote;

import java.util.ArrayList;
import java.util.HashMap;

class StreamingListUpdater implements Runnable {
    /**
     * The fragment whose lists are updated in place and which is passed back to the scheduler
     * after every pass.
     */
    final AhSharesFragment listener;

    StreamingListUpdater(AhSharesFragment listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        int updateCount = 0;

        // The return values of isStockStreaming and isAhStreaming are used as mode flags. Stock
        // streaming takes precedence over A/H streaming.
        boolean isStockStraming = listener.isStockStreaming();

        if (isStockStraming) {
            ArrayList<Quote> list = listener.getQuotes();
            Quote temp;

            HashMap<Integer, String> info;

            // Quotes are updated in place in the fragment's own list, and a row with no cached
            // HKEX entry is left as it was.
            for (int index = 0; index < list.size(); index++) {
                temp = (Quote) list.get(index);
                info = PriceStreamingManager.getInstance().getCachedQuote("HKEX", temp.getStock().getCode());
                if (info != null) {
                    String message = "Streaming-List-Stock : HKEX : " + temp.getStock().getCode();
                    listener.updateQuote(temp, info);
                    updateCount++;
                }
            }
        } else {
            boolean isAHStraming = listener.isAhStreaming();
            if (isAHStraming) {
                ArrayList<AHStock> list = listener.getAhShares();
                AHStock temp;
                HashMap<Integer, String> ainfo;
                HashMap<Integer, String> info;
                for (int index = 0; index < list.size(); index++) {
                    temp = (AHStock) list.get(index);

                    // Rows whose A nominal is 0 are not updated from streaming data.
                    if (temp.aNominal != 0) {
                        ainfo = PriceStreamingManager.getInstance().
                                getCachedQuote(OrderHelper.getInstance().exchangeOf(temp.getaCode()), temp.getaCode());
                        info = PriceStreamingManager.getInstance()
                                .getCachedQuote("HKEX", temp.gethCode());
                        if (ainfo != null && info != null) {
                            String message = "Streaming-List-AH : " + temp.gethCode() + " : " + temp.getaCode() + " " + listener.exchangeRate;
                            // The fragment's current exchangeRate is stored on the row before the
                            // row is recomputed from the H and A quote maps.
                            temp.setRateRMBToHKD(listener.exchangeRate);
                            temp.updateQuoteFromPriceDictLiteWithHPrice(info, ainfo);
                            listener.updateAhQuote(temp, info, ainfo);
                            updateCount++;
                        }
                    }
                }
            }
        }

        // Skips the redraw on passes where the cache held nothing for any row.
        if (updateCount > 0) {
            String countMessage = "Streaming-List-UpdateTable updateCount : " + updateCount;
            String industryMessage = "Streaming-List-UpdateTable getIndustryCode : " + listener.getIndustryCode();
            String industryMessageAgain = "Streaming-List-UpdateTable getIndustryCode : " + listener.getIndustryCode();
            // These calls run isStockStreaming and isAhStreaming a second time, so any side effects
            // they have happen again whenever rows were updated.
            String stockMessage = "Streaming-List-UpdateTable isStockStraming : " + listener.isStockStreaming();
            String ahMessage = "Streaming-List-UpdateTable isAHStraming : " + listener.isAhStreaming();
            listener.reloadData();
        }

        // Called on every pass, even when nothing was updated, so the next pass is scheduled
        // while the fragment is visible.
        AhSharesFragment.scheduleStreamingUpdate(listener);

    }
}
