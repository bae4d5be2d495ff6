/*
 * Fixes at compile time which backend the app talks to: ENVIRONMENT selects one base address
 * through a chained conditional, and every endpoint constant is built by appending a path to
 * SERVER_URL during class initialization. Changing ENVIRONMENT therefore moves every endpoint
 * together. The trailing empty fallback is reached only by an enum value the chain does not test.
 * The class also holds the logging switch, a pattern for stripping markup, a chart constant and
 * the RefreshMode codes.
 */
package app.util;

import java.util.regex.Pattern;

//Handles server configuration
//Edit the config here to manage servlets

public class ServerConfig {
	/**
	 * Each constant selects one base address in SERVER_URL; a new constant added without extending
	 * that chain falls through to the empty base.
	 */
	public static enum Environment2 {
		PRODUCTION,
		UAT,
		INHOUSE,
		INHOUSE_EXTERNAL
	};
	/**
	 * Environment the app connects to
	 */

	public static final Environment2 ENVIRONMENT = Environment2.INHOUSE;

	/**
	 * Determine the URLs to use
	 */
	public static final String SERVER_URL = ENVIRONMENT==Environment2.PRODUCTION?"https://trading.example":
			ENVIRONMENT==Environment2.UAT?
					"https://10.83.17.3:443":
					((ENVIRONMENT == Environment2.INHOUSE) ?
							"http://10.128.1.64:3337":
							((ENVIRONMENT == Environment2.INHOUSE_EXTERNAL) ?
									"http://203.0.113.85:3337":
									""));


	/**
	 * LiveGiver Servlet URL
	 */
	public static final String SERVLET_URL =
			ENVIRONMENT==Environment2.PRODUCTION?SERVER_URL+"/mobile/servlet/LiveGiverServlet":
					ENVIRONMENT==Environment2.UAT?SERVER_URL+"/mobile/servlet/LiveGiverServlet/":
							SERVER_URL+"/mobile/servlet/LiveGiverServlet";

	/**
	 * Like SERVLET_URL this sits under the servlet path, while the endpoints that follow are JSP
	 * pages under a separate path.
	 */
	public static final String ORDER_SERVLET_URL =
			SERVER_URL+"/mobile/servlet/OrderServlet";

	/**
	 * Every endpoint from here on is a plain concatenation with SERVER_URL, so it always follows
	 * whichever base ENVIRONMENT selected, with no per-environment exceptions.
	 */
	public static final String PREPARE_LOGIN_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_GetPreLoginInfo_3.jsp";

	public static final String LOGIN_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_MobileLogin_3.jsp";

	public static final String LOGOFF_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_MobileLogoff.jsp";

	public static final String GET_COUNT_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_GetUpdCounterList_3.jsp";

	public static final String WATCHLIST_CTR_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_WatchList_CTR_3.jsp";

	public static final String GET_KGITBL_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_GetTableCache_3.jsp";

	public static final String LOGINCHANGEPIN_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_LoginChangePin_3.jsp";

	public static final String CHANGEPIN_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_ChangePin.jsp";

	public static final String UNRPLPORTFOLIO_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_UNRPLPortfolio_3.jsp";

	public static final String RPLPORTFOLIO_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_RPLPortfolio_3.jsp";

	public static final String OUTSTANDPOSITION_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_OutstandgPosition_3.jsp";

	public static final String PORTFOLIODETAILS_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_GetPortfolioDetails_3.jsp";


	public static final String GETSNAPSHOT_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_GetSnapShot.jsp";


	public static final String DEPOSITBALANCE_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_TradeSummary_3.jsp";

	public static final String TRANSACTIONLOG_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_TransactionLog.jsp";

	public static final String WATCHLIST_SYNCTR_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_WatchList_SynCtr_3.jsp";

	public static final String EDITWATCHLIST_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_WatchList_Edit_3.jsp";

	public static final String WATCHLIST_SYNWL_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_WatchList_SynWL_3.jsp";

	public static final String ORDER_LISTORDERS_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_MobileListOrders_3.jsp";

	public static final String ORDER_GETDETAILS_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_GetOrderDetails_3.jsp";

	public static final String ALERTS_CRITERIA_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_AlertCriteria.jsp";

	/**
	 * Three market-specific pages share one naming pattern with the market in the file name, so
	 * supporting another market needs its own constant.
	 */
	public static final String ALERT_PUSH_SETTINGS_SINGAPORE_URL = 
			SERVER_URL+"/mobile/v2/TC_SG_adv_orders.jsp";

	public static final String ALERT_PUSH_SETTINGS_HONGKONG_URL =
			SERVER_URL+"/mobile/v2/TC_HK_adv_orders.jsp";

	public static final String ALERT_PUSH_SETTINGS_US_URL =
			SERVER_URL+"/mobile/v2/TC_US_adv_orders.jsp";

	public static final String DISCLAIMER_AGREE_URL =
			SERVER_URL+"/mobile/v2/SLMT_Disclaimer_act.jsp";
	
	public static final String ORDER_ENTRY_CHECKS_URL =
			SERVER_URL+"/mobile/v2/SLMT_MobileOrderEntryChecks_3.jsp";

	public static final String ORDER_ENTRY_2FA_URL =
			SERVER_URL+"/mobile/v2/SLMT_2FAOtpAuthentication.jsp";

	public static final String GETLIMITS_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_GetLimits_3.jsp";

	public static final String LIMIT_ORDER_DEPTH_E2E_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_GetE2EData.jsp";

	public static final String ADDCONTRACTS_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_AddContracts.jsp";

	public static final String CUSTODYBALANCE_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_CustodyBalance_3.jsp";

	public static final String ACCTBALANCE_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_AcctBalance_3.jsp";

	public static final String MARGINVAL_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_MarginVal_3.jsp";

	public static final String KGITBL_WEB_VIEW_SERVLET_URL =
			SERVER_URL+"/mobile/v2/TC_Login.jsp";

	public static final String MKT_WEB_VIEW_SERVLET_URL =
			SERVER_URL+"/mobile/v2/TC_xxx_mkt.jsp";

	public static final String PDPABOX_WEB_VIEW_SERVLET_URL =
			SERVER_URL+"/mobile/v2/TC_PDPA.jsp";

	public static final String FEIP_WEB_VIEW_SERVLET_URL =
			SERVER_URL+"/mobile/v2/TC_FEIP.jsp";

	public static final String NEWS_WEB_VIEW_SERVLET_URL =
			SERVER_URL+"/mobile/v2/SLMT_Announcement_3.jsp";

	/**
	 * Enables error logging
	 */

	public static final Boolean DEBUG_LOGGING = ENVIRONMENT == Environment2.PRODUCTION?false:false;

	public static final Pattern HTML5STRIP_PATTERN = Pattern.compile("<P><I[^<]+?>");

	public static final Integer CHART_TICK_SIZE = 300000;

	/**
	 * Refresh modes and their numeric values
	 */
	public static enum RefreshMode {

		/**
		 * The numeric code from getValue is what distinguishes modes: Delay is 1 and RealTime is
		 * 0, the reverse of their ordinal positions, so ordinal() must not be used in place of
		 * getValue.
		 */
		Delay(1), // Delayed refresh

		RealTime(0);

		private Integer value;

		RefreshMode(Integer v) { this.value = v; }

		public Integer getValue() { return value; }
	}
}
