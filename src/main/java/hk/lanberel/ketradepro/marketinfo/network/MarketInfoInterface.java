/*
 * Declares the Retrofit endpoints that the request classes call through getService(). Each is a
 * blocking POST whose arguments become URL query parameters and whose response body
 * MarketInfoService's Jackson converter turns into the return type. Methods with a specialServer
 * header are sent by MarketInfoService's interceptor to the base URL carried in that header, which
 * callers fill from MarketInfoConfig or AppServiceWrapper. Methods without that header go to the
 * service's default server URL. Several endpoints share one path and differ only in their query
 * values.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.marketinfo.models.AHShares;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoBalances;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoCashflows;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoDividends;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPLs;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoProfile;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelates;
import hk.lanberel.ketradepro.marketinfo.models.Dividends;
import hk.lanberel.ketradepro.marketinfo.models.IndexesQuote;
import hk.lanberel.ketradepro.marketinfo.models.Industries;
import hk.lanberel.ketradepro.marketinfo.models.Newses;
import hk.lanberel.ketradepro.marketinfo.models.StocksQuote;

import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Method names match the calls in the request classes, e.g. getService().AHShares(...), so
 * renaming one breaks those callers.
 */
@SuppressWarnings("unused")
public interface MarketInfoInterface {

    /**
     * Global and China callers pass dzhNextViewUrl as specialServer, and HK callers pass the
     * quote-meter base URL. real arrives as "1" or "0" text.
     */
    @POST("/data.php")
    IndexesQuote IndexesQuote(@Header("specialServer") String specialServer,
                              @Query("s") String symbol,
                              @Query("aytag") String tag,
                              @Query("real") String isRealTime,
                              @Query("list") String listCodes,
                              @Query("return_as_list") String returnAsList,
                              @Query("filter") String filter,
                              @Query("ac") String authCode);

    /**
     * Has no specialServer header, so it is sent to MarketInfoService.getServerUrl. Here real is
     * an int, sent as decimal text.
     */
    @POST("/data.php")
    StocksQuote StocksQuote(@Query("limit") String limit,
                            @Query("page") String page,
                            @Query("s") String symbols,
                            @Query("symbol") String symbol,
                            @Query("real") int isRealTime,
                            @Query("return_as_list") String returnAsList,
                            @Query("filter") String filter,
                            @Query("ac") String authCode);

    /**
     * Same path as StocksQuote but selects stocks by industry code in indc, with page and limit as
     * ints.
     */
    @POST("/data.php")
    StocksQuote StocksQuote_industry(@Query("s") String symbols,
                                     @Query("indc") String industryCode,
                                     @Query("real") int isRealTime,
                                     @Query("page") int page,
                                     @Query("limit") int limit,
                                     @Query("return_as_list") String returnAsList,
                                     @Query("filter") String filter,
                                     @Query("ac") String authCode);

    //=========== Industries ===========
    @POST("/ri.aspx")
    Industries Industries(@Header("specialServer") String specialServer,
                          @Query("mp") String marketPage,
                          @Query("ac") String authCode);

    //AH Share
    @POST("/ah.php")
    AHShares AHShares(@Header("specialServer") String specialServer,
                      @Query("real") int licenseType,
                      @Query("lang") String language,
                      @Query("ac") String authCode);

    /**
     * Takes no ac auth code, unlike most endpoints here.
     */
    @POST("/news.php")
    Newses NewsList(@Header("specialServer") String specialServer,
                    @Query("page") int page,
                    @Query("limit") int limit,
                    @Query("src") String source,
                    @Query("lang") String language);

    /**
     * Shares /news.php with NewsList; only the stock parameter, used in place of src, separates
     * the two.
     */
    @POST("/news.php")
    Newses NewsList_Company(@Header("specialServer") String specialServer,
                            @Query("page") int page,
                            @Query("limit") int limit,
                            @Query("stock") String stockCode,
                            @Query("lang") String language);

    //=========== Newses ===========
    @POST("/news_detail.php")
    Newses Newses(@Header("specialServer") String specialServer,
                  @Query("NewsID") String newsId,
                  @Query("lang") String language);

    //=========== Company Info ===========
    @POST("/ci.aspx")
    CoInfoProfile CoInfoProfile(@Header("specialServer") String specialServer,
                                @Query("it") String infoType,
                                @Query("pc") String stockCode,
                                @Query("lg") String localeTag,
                                @Query("ac") String authCode);

    /**
     * /ci.aspx serves every company-info call, and the it value picks the report, e.g. "irw" or
     * "irc" from CoInfoRelatesRequest.
     */
    @POST("/ci.aspx")
    CoInfoRelates CoInfoRelates(@Header("specialServer") String specialServer,
                                @Query("it") String infoType,
                                @Query("pc") String stockCode,
                                @Query("lg") String localeTag,
                                @Query("ac") String authCode);

    /**
     * Called with it="ipl". frt carries the period letter, "a" or "i", or an empty string for
     * other periods.
     */
    @POST("/ci.aspx")
    CoInfoPLs CoInfoPLs(@Header("specialServer") String specialServer,
                        @Query("it") String infoType,
                        @Query("pc") String stockCode,
                        @Query("lg") String localeTag,
                        @Query("frt") String period,
                        @Query("ac") String authCode);

    /**
     * Called with it="ibs" and the same frt letters as the other statement calls.
     */
    @POST("/ci.aspx")
    CoInfoBalances CoInfoBalances(@Header("specialServer") String specialServer,
                                  @Query("it") String infoType,
                                  @Query("pc") String stockCode,
                                  @Query("lg") String localeTag,
                                  @Query("frt") String period,
                                  @Query("ac") String authCode);

    /**
     * Called with it="icf"; arguments bind by position, so the caller's order must match this
     * declaration.
     */
    @POST("/ci.aspx")
    CoInfoCashflows CoInfoCashflows(@Header("specialServer") String specialServer,
                                    @Query("it") String infoType,
                                    @Query("pc") String stockCode,
                                    @Query("lg") String localeTag,
                                    @Query("frt") String period,
                                    @Query("ac") String authCode);

    /**
     * Has no frt parameter, unlike the three statement calls above.
     */
    @POST("/ci.aspx")
    CoInfoDividends CoInfoDividends(@Header("specialServer") String specialServer,
                                    @Query("it") String infoType,
                                    @Query("pc") String stockCode,
                                    @Query("lg") String localeTag,
                                    @Query("ac") String authCode);

    //=========== Dividends ===========
    @POST("/de.aspx")
    Dividends Dividends(@Header("specialServer") String specialServer,
                        @Query("rpn") int pageNumber,
                        @Query("rpp") int pageSize,
                        @Query("lg") String localeTag,
                        @Query("ac") String authCode);
}
