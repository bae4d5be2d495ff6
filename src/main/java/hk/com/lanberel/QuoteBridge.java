/*
 * Singleton adapter that fulfils the TradeWrapper interface by routing calls to app services. It
 * reads user settings from SessionManager and sends price registrations through
 * TradeRequestSender. Cached quote fields come from PriceStreamingManager, and watchlist changes
 * go to WatchlistManager. Navigation requests go out as app broadcasts, staggered with delayed
 * main-thread posts. The only state it holds is a quote and an order layout id set by callers.
 * setQuote should run before showOrderInput or showOrderInputLite receives a fragment, since that
 * stored quote is handed to the order screen.
 */
package hk.com.lanberel;

import android.app.Fragment;

import hk.lanberel.ketradepro.TradeWrapper;
import hk.lanberel.ketradepro.marketinfo.models.News;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoPage;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.ui.activity.AYNewsDetailActivity;
import hk.com.lanberel.ui.fragment.QuoteOrderInputFragment;
import hk.com.lanberel.util.DzhiPriceSso;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.util.WatchlistManager;

import java.util.ArrayList;
import java.util.HashMap;

public class QuoteBridge implements TradeWrapper {

    /**
     * Created eagerly at class load; getInstance and the public field return the same object.
     */
    public static final QuoteBridge instance = new QuoteBridge();

    public static QuoteBridge getInstance() {
        return instance;
    }


    /**
     * Null until setQuote is called; passed as-is to QuoteOrderInputFragment.showForQuote.
     */
    private Quote quote;
    /**
     * -1 means no layout id has been set yet.
     */
    private int orderLayoutId = -1;

    @Override
    public boolean isReutersEnabled(String exchangeCode) {
        // Unlike isLanberelPriceServer, exceptions from the settings lookup are not caught here
        // and reach the caller.
        return SessionManager.getInstance().getUserSetting().LanberelReutersMarketDataEnabledForExchange(exchangeCode);
    }

    @Override
    public void openChart(Fragment fragment, String stockCode) {
        // The code is trimmed before the length check, so a blank or null code opens nothing.
        if(stockCode!=null){
            stockCode = stockCode.trim();
        }
        if (stockCode != null && stockCode.length() > 0)
            UiHelper.getInstance().openChart(stockCode.trim());
    }

    @Override
    public String getQuoteMeterBaseUrl() {
        return SessionManager.getInstance().getUserSetting().DZHIQuoteMeterBaseURL();
    }

    @Override
    public boolean subscribeQuotes(String[] quotes, boolean forced) {

        try {
            ArrayList<TradeRequestSender.ExchangeProductPair> list = new ArrayList<>();
            for (int i = 0; i < quotes.length; i++) {
                String[] tokens = quotes[i].split(":");
                list.add(new TradeRequestSender.ExchangeProductPair(tokens[0], tokens[1]));
            }
            TradeRequestSender.getInstance().queuePriceRegisterForExchangeProducts(list, false);
        } catch (Throwable e) {
        }

        return true;
    }

    @Override
    public boolean isLoginPending() {
        return DzhiPriceSso.getInstance().isLoginPending();
    }

    @Override
    public String getField8(HashMap<Integer, String> data) {
        // A null map throws and is caught, so this returns null just as for a missing key; the
        // other field getters below work the same way.
        try {
            return data.get(PriceStreamingManager.RESERVED_KEY_8);
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    public boolean isRealTimeIndexBar() {
        return SessionManager.getInstance().getUserSetting().IndexBarUseLanberelForceToUseRealTime();
    }

    @Override
    public String getLanberelWebServiceAuthCode() {
        return WebServiceAuth.getInstance().getLanberelWebServiceAuthCode();
    }

    @Override
    public String getNVQuoteWebServiceAuthCode() {
        // An empty string, not null, is returned when the auth code lookup throws.
        String str = "";
        try {
            str = WebServiceAuth.getInstance().getNVQuoteWebServiceAuthCode();
        } catch (Throwable e) {
        }
        return str;
    }

    @Override
    public int getOrderLayoutID() {
        return this.orderLayoutId;
    }

    @Override
    public void setOrderInputLayoutID(int orderLayoutId) {
        this.orderLayoutId = orderLayoutId;
    }

    public void setQuote(Quote quote) {
        this.quote = quote;
    }


    @Override
    public boolean registerPrice(String exchangeCode, boolean addToWatchlist, boolean showprogress) {
        // The sender's result is returned directly, and any exception is left uncaught.
        return TradeRequestSender.getInstance().sendPriceRegister(exchangeCode, addToWatchlist, showprogress);
    }

    @Override
    public String getDescriptionField(HashMap<Integer, String> data) {
        try {
            return data.get(PriceStreamingManager.DESCRIPTION_KEY);
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    public boolean isLanberelPriceServer() {
        // Any failure reading settings is treated as false.
        try {
            return SessionManager.getInstance().getUserSetting().IndexBarUseLanberelPriceServer();
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public String getField3(HashMap<Integer, String> data) {
        try {
            return data.get(PriceStreamingManager.RESERVED_KEY_3);
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    public void addToWatchlist(Fragment fragment, String exchangeCode, String stockCode, String desc, String f3) {
        // Null and blank stock codes are ignored without error.
        if (stockCode == null)
            return;
        stockCode = stockCode.trim();
        if (stockCode.length() > 0) {
            String targetExchange = exchangeCode;
            // With no exchange given, the exchange is inferred from the stock code.
            if (CommonUtils.isNullOrEmpty(exchangeCode)) {
                targetExchange = OrderHelper.getInstance().exchangeOf(stockCode);
            }

            new StringBuilder("----------- addToWatchlist : ").append(exchangeCode).append(" ").append(stockCode).append(" ")
                    .append(desc)
                    .append(" ")
                    .append(f3)
                    .toString();
            // desc decides which call is used; f3 is only passed along when desc is present.
            if (desc != null) {
                WatchlistManager.getInstance().addProductWithDetails(targetExchange, stockCode, desc, f3);
            } else
                WatchlistManager.getInstance().addProduct(targetExchange, stockCode);
        }
    }

    @Override
    public boolean isSnapshotQuote(String exchangeCode) {
        return SessionManager.getInstance().isSnapshotQuote(exchangeCode);
    }

    @Override
    public void showOrderInputLite(Fragment fragment, final String exchangeCode, final String stockCode, int exchangeCodePosition) {
        try {
            // The flag string differs from showOrderInput's only when isPhillip_logic is false:
            // "11" here versus "10" there.
            final String orderEnabled = MarketInfoConfig.getInstance().isPhillip_logic() ? "12" : "11";

            // With no fragment, the order screen is reached through broadcasts. The Quote tab
            // switch goes out at once, the order action at 100 ms and the quote reload at 200 ms,
            // so they are sent in that order.
            if (fragment == null) {
                AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.Quote));

                // With no exchange, only the stock code and flag are sent, so the exchange extra
                // is absent from the intent.
                if (CommonUtils.isNullOrEmpty(exchangeCode)) {
                    AppContext.postOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppContext.getGlobalContext().sendBroadcast(AppContext.createIntentWithStringExtra("AYQuoteOrderAction",
                                    "AYStockCode", stockCode,
                                    "AYOrderActionEnabled", orderEnabled
                            ));
                        }
                    }, 100L);
                } else {
                    AppContext.postOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppContext.getGlobalContext().sendBroadcast(AppContext.createIntentWithExtras("AYQuoteOrderAction",
                                    "AYExchangeCode", exchangeCode,
                                    "AYStockCode", stockCode,
                                    "AYOrderActionEnabled", orderEnabled
                            ));
                        }
                    }, 100L);
                }

                AppContext.postOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("AYQuoteReload",
                                "AYStockCode", stockCode
                        ));
                    }
                }, 200L);
            } else
                QuoteOrderInputFragment.showForQuote(fragment, exchangeCodePosition, exchangeCode, quote, orderEnabled);
        } catch (Throwable e) {
            // Any failure, including in the config lookup, is printed and nothing is shown.
            e.printStackTrace();
        }
    }

    @Override
    public void updatePriceInQuote(Fragment fragment, String f5, String f7, String f12, int offset, String f10) {
        String message = "updatePrice in Quote Fragment : " + f12;

        // Only f12 is forwarded, through a static call, so the fragment argument plays no part.
        QuoteOrderInputFragment.updatePriceStatic(f12);
    }

    @Override
    public void showOrderInput(Fragment fragment, final String exchangeCode, final String stockCode, int exchangeCodePosition) {
        try {
            // Same flow as showOrderInputLite, but the flag is "10" unless isPhillip_logic gives
            // "12".
            final String orderEnabled = MarketInfoConfig.getInstance().isPhillip_logic() ? "12" : "10";

            if (fragment == null) {
                // Tab switch first, then delayed order action and reload, as in
                // showOrderInputLite.
                AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.Quote));

                if (CommonUtils.isNullOrEmpty(exchangeCode)) {
                    AppContext.postOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppContext.getGlobalContext().sendBroadcast(AppContext.createIntentWithStringExtra("AYQuoteOrderAction",
                                    "AYStockCode", stockCode,
                                    "AYOrderActionEnabled", orderEnabled
                            ));
                        }
                    }, 100L);
                } else {
                    AppContext.postOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppContext.getGlobalContext().sendBroadcast(AppContext.createIntentWithExtras("AYQuoteOrderAction",
                                    "AYExchangeCode", exchangeCode,
                                    "AYStockCode", stockCode,
                                    "AYOrderActionEnabled", orderEnabled
                            ));
                        }
                    }, 100L);
                }

                AppContext.postOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("AYQuoteReload",
                                "AYStockCode", stockCode
                        ));
                    }
                }, 200L);
            } else
                QuoteOrderInputFragment.showForQuote(fragment, exchangeCodePosition, exchangeCode, quote, orderEnabled);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public HashMap<Integer, String> fetchCachedQuote(String exchangeCodeProductCodePair) {
        try {
            // Expects "EXCHANGE:PRODUCT"; a null or colon-less argument throws and is turned into
            // null.
            String tokens[] = exchangeCodeProductCodePair.split(":");
            return PriceStreamingManager.getInstance().getCachedQuote(tokens[0],
                    tokens[1]);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public String getField7(HashMap<Integer, String> data) {
        try {
            return data.get(PriceStreamingManager.RESERVED_KEY_7);
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    public void gotoQuote(Fragment fragment, final String stockCode) {
        // The tab switch is sent first; the follow-up waits 600 ms, longer than the 100/200 ms
        // used by the order methods.
        AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.Quote));

        AppContext.postOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // chinaMode picks the broadcast action, and both carry the stock code under
                // "AYStockCode".
                if (ExtendedApplication.chinaMode)
                    AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CNGotoQuote",
                            "AYStockCode", stockCode
                    ));
                else
                    AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("AYQuoteReload",
                            "AYStockCode", stockCode
                    ));
            }
        }, 600L);
    }

    @Override
    public void openNewsDetail(Fragment fragment, News news) {

        // The fragment must be attached to an activity and news must be non-null, since neither is
        // checked or caught here.
        fragment.getActivity().startActivity(AYNewsDetailActivity.createIntent(fragment.getActivity(), news.getId(), news.getTitle()));
    }

    @Override
    public String getDefaultTextField(HashMap<Integer, String> data) {
        try {
            return data.get(PriceStreamingManager.DEFAULT_TEXT_KEY);
        } catch (Throwable e) {
        }
        return null;
    }


    @Override
    public String getHiddenStreamingProductId() {
        try {
            return SessionManager.getInstance().getUserSetting().IndexBarHiddenStreamingLanberelProductID();
        } catch (Throwable e) {

        }
        return null;
    }
}
