/*
 * Declares the calls the market-info screens make into the host app and implements none of them.
 * Quote data travels as HashMap<Integer, String>: fetchCachedQuote yields such a map, and
 * getField3, getField7, getField8, getDescriptionField and getDefaultTextField each take one and
 * return a String from it, so callers fetch first, then read. Screen actions take the calling
 * Fragment as their first argument.
 */
package hk.lanberel.ketradepro;

import android.app.Fragment;

import java.util.HashMap;

import hk.lanberel.ketradepro.marketinfo.models.News;

/**
 * What the market-info screens need from the trading app that hosts them: settings, web-service
 * auth codes, the streaming price cache, the order input, the watchlist, the chart and news
 * screens. The app registers its implementation with {@link AppServiceWrapper#setWrapperInstance}.
 */
public interface TradeWrapper {

    boolean isReutersEnabled(String exchangeCode);

    void openChart(Fragment fragment, String stockCode);

    String getQuoteMeterBaseUrl();

    boolean subscribeQuotes(String[] quotes, boolean forced);

    boolean isLoginPending();

    String getField8(HashMap<Integer, String> data);

    boolean isRealTimeIndexBar();

    String getLanberelWebServiceAuthCode();

    String getNVQuoteWebServiceAuthCode();

    int getOrderLayoutID();

    void setOrderInputLayoutID(int orderLayoutId);

    boolean registerPrice(String exchangeCode, boolean addToWatchlist, boolean showprogress);

    String getDescriptionField(HashMap<Integer, String> data);

    boolean isLanberelPriceServer();

    String getField3(HashMap<Integer, String> data);

    void addToWatchlist(Fragment fragment, String exchangeCode, String stockCode, String desc, String f3);

    boolean isSnapshotQuote(String exchangeCode);

    /**
     * Takes the same arguments as showOrderInput, including the position of the exchange code.
     */
    void showOrderInputLite(Fragment fragment, String exchangeCode, String stockCode, int exchangeCodePosition);

    void updatePriceInQuote(Fragment fragment, String f5, String f7, String f12, int offset, String f10);

    void showOrderInput(Fragment fragment, String exchangeCode, String stockCode, int exchangeCodePosition);

    /**
     * Takes one key combining exchange code and product code, and returns the cached map that the
     * getField accessors read.
     */
    HashMap<Integer, String> fetchCachedQuote(String exchangeCodeProductCodePair);

    String getField7(HashMap<Integer, String> data);

    void gotoQuote(Fragment fragment, String stockCode);

    void openNewsDetail(Fragment fragment, News news);

    String getDefaultTextField(HashMap<Integer, String> data);

    String getHiddenStreamingProductId();
}
