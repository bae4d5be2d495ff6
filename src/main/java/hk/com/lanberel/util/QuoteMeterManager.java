/*
 * Tracks the user's quote-meter credit in a singleton and reports quote usage to a remote service
 * over HTTP GET. checkUsage fetches the credit, and parseUsage stores it in shared counters. The
 * registered UsageCallback is then notified through ExtendedApplication.runDelayed. logUsage sends
 * the symbols that were used and reports which keys the service accepted. The counters start and
 * reset at UNSET_VALUE, and only parseUsage changes them, so usage-log callbacks carry whatever
 * the last credit check stored. Each posted runnable checks the callback for null again, because
 * setUsageCallback can replace or clear it before the runnable runs.
 */
package hk.com.lanberel.util;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.api.SessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class QuoteMeterManager {

  /**
   * Marks counters that have no credit data yet. isQuotaExhausted compares against the same
   * literal, so the two must change together.
   */
  public static int UNSET_VALUE = -9999;
  static final QuoteMeterManager INSTANCE = new QuoteMeterManager();
  /**
   * Filled by parseUsage. Callback runnables read these fields when they run, not when the
   * response arrived.
   */
  private int availableQuota, totalAllocated, totalUsed, hitLimit;
  private int remainingQuota;
  public long lastRequestTime, timeoutMillis;

  /**
   * onUsageUpdated and onUsageFailed come from the credit check, while onUsageLogged and
   * onLogFailed come from usage logging.
   */
  public interface UsageCallback {
    void onUsageUpdated(int remainingQuota, int availableQuota, int totalAllocated,
        int totalUsed, String sCode, int iHitLimit);

    void onUsageLogged(int remainingQuota, int availableQuota, int totalAllocated,
        int totalUsed, String sCode, int usageType, ArrayList<String> aSuccessSymbols,
        ArrayList<String> aFailedSymbols, int iHitLimit);

    void onUsageFailed();

    void onLogFailed();
  }

  private UsageCallback usageCallback = null;

  /**
   * All counters start unset, so isQuotaExhausted reports false until a credit response has been
   * parsed.
   */
  private QuoteMeterManager() {

    this.remainingQuota = this.availableQuota = this.totalAllocated = this.totalUsed =
        this.hitLimit =
            QuoteMeterManager.UNSET_VALUE;
  }

  public void setUsageCallback(UsageCallback callback) {
    this.usageCallback = callback;
  }

  private static String getQuoteMeterBaseUrl() {
    return SessionManager.getInstance().getUserSetting().DZHIQuoteMeterBaseURL();
  }

  /**
   * Only OK and OK1 count as success, and null or an empty string are also not treated as
   * failures.
   */
  public static boolean isFailureResponse(String response) {

    if (response == null) {
      return false;
    }

    if (response.equals("")) {
      return false;
    }

    if (!response.equals("OK") && !response.equals("OK1")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Gated by shouldCheckUsage, so no request is sent outside securities mode or without HKEX
   * snapshot quotes.
   */
  public void refreshUsageIfNeeded() {

    if (shouldCheckUsage()) {
      this.checkUsage();
    }
  }

  /**
   * Afterwards isQuotaExhausted returns false until parseUsage succeeds again.
   */
  public void resetUsage() {

    this.remainingQuota = this.availableQuota = this.totalAllocated = this.totalUsed =
        this.hitLimit =
            QuoteMeterManager.UNSET_VALUE;
  }

  /**
   * Example: with 100 allocated and 100 used, remainingQuota is 0 and this returns true, so the
   * credit check reports code D.
   */
  public boolean isQuotaExhausted() {
    // -9999 marks a quota that has not been received yet
    return this.remainingQuota == -9999
        ? false
        : this.remainingQuota <= 0;
  }

  public boolean shouldCheckUsage() {
    boolean ret = false;
    // Any exception from the session lookups is swallowed and means no check is needed.
    try {
      if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
        ret = SessionManager.getInstance().isSnapshotQuote("HKEX");
      }
    } catch (Throwable t) {
    }

    return ret;
  }

  public static QuoteMeterManager getInstance() {
    return INSTANCE;
  }

  // reports the usage of the given symbols to the quote meter service
  private void sendUsageLog(final int usageType, ArrayList<String> m_sSymbolsToSend) {
    // Nothing is sent for a null or empty list.
    if (m_sSymbolsToSend == null || m_sSymbolsToSend.size() <= 0) {
      return;
    }
    ArrayList<String> iSymbolList = new ArrayList<String>();
    // A throw from padTo5Digits ends this loop, so only the symbols copied before it are sent.
    try {
      // make copy for local use
      for (int i = 0; i < m_sSymbolsToSend.size(); i++) {
        String sSymbol = m_sSymbolsToSend.get(i);
        iSymbolList.add(OrderHelper.getInstance().padTo5Digits(sSymbol));
      }
    } catch (Throwable t) {

    }
    // Each entry X becomes X.HK. Two entries A and B go out as the symbol parameter A.HK,B.HK.
    for (int i = 0; i < iSymbolList.size(); i++) {
      // add HK at end
      String mSymbol = iSymbolList.get(i) + ".HK";
      iSymbolList.set(i, mSymbol);
    }
    String sSymbol = joinWithComma(iSymbolList);
    int byType = usageType;
    // Calls request.php with the auth code, the usage type as a decimal and the joined symbol
    // string.
    String postUrl =
        String.format("%s%s?ac=%s&Usage_Type=%d&symbol=%s", getQuoteMeterBaseUrl(), "request.php",
            SessionManager
                .getInstance().getUserSetting().getNVQuoteWebServiceAuthCode(), byType, sSymbol);
    String startLog = "logUsage : QuoteMeterManager started " + postUrl;
    try {
      HttpClient2.getInstance().get(postUrl, new Callback() {
        @Override
        public void onFailure(Call call, final IOException e) {
          // Network failures become onLogFailed, posted through runDelayed with no delay instead
          // of being called inside the network callback.
          ExtendedApplication.getInstance().runDelayed(0L, new Runnable() {
            @Override
            public void run() {

              if (usageCallback != null) {
                usageCallback.onLogFailed();
              }
            }
          });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

          // The body is closed before delegating to onFailure, so the caller sees onLogFailed for
          // any non-2xx status.
          if (!response.isSuccessful()) {
            response.close();
            onFailure(call, new IOException("Unexpected code " + response));
            return;
          }
          try {
            String rsString = new String(response.body().bytes(), "UTF-8");
            // Each value is expected to be an object with a response field, and its key is sorted
            // into the success or failed list by that field.
            JSONObject rs = new JSONObject(rsString);
            final ArrayList<String> aFailedPendingIds = new ArrayList<>();
            final ArrayList<String> aSuccessPendingIds = new ArrayList<>();
            try {
              Iterator<String> it = rs.keys();
              while (it.hasNext()) {
                try {
                  String key = it.next();
                  // A value that is not an object, or that lacks response, throws here, and only
                  // that key is skipped.
                  JSONObject pendingResult = (JSONObject) rs.get(key);
                  String responseStr = pendingResult.getString("response");

                  try {
                    // Same success rule as isFailureResponse: OK or OK1.
                    if (responseStr.equals("OK") || responseStr.equals("OK1")) {
                      String log0 = "responseStr : " + responseStr + "0" + key;
                      aSuccessPendingIds.add(key);
                    } else {
                      String log1 = "responseStr : " + responseStr + "1" + key;
                      aFailedPendingIds.add(key);
                    }
                  } catch (Throwable t) {
                    t.printStackTrace();
                  }

                } catch (Throwable t) {
                  t.printStackTrace();
                }

              }
            } catch (Throwable t) {
              t.printStackTrace();
            }

            try {

              // sCode is D only when isFailureResponse rejects the response of the first success
              // key; otherwise it is S.
              String responseStr = "";
              try {
                if (aSuccessPendingIds.size() > 0) {
                  JSONObject pendingResult = rs.getJSONObject(aSuccessPendingIds.get(0));
                  responseStr = pendingResult.getString("response");
                }
              } catch (Throwable t) {
              }
              final boolean noQuotaLeftForRequestWithResponseObject =
                  isFailureResponse(responseStr);

              final String sCode =
                  noQuotaLeftForRequestWithResponseObject ? "D"
                      : "S";
              String log2 = "noQuotaLeftForRequestWithResponseObject "
                  + noQuotaLeftForRequestWithResponseObject + " " + responseStr;

              // The counters passed come from the last credit check, because this response never
              // updates them; the last argument is the fixed value 999.
              if (usageCallback != null) {
                ExtendedApplication.getInstance().runDelayed(0L, new Runnable() {
                  @Override
                  public void run() {

                    if (usageCallback != null) {
                      usageCallback.onUsageLogged(remainingQuota, availableQuota, totalAllocated,
                          totalUsed, sCode, usageType, aSuccessPendingIds, aFailedPendingIds
                          , 999);
                    }
                  }
                });
              }
            } catch (Exception e) {
              String errorLog = "checkUsage : QuoteMeterManager " + e.getMessage();
              e.printStackTrace();
              ExtendedApplication.getInstance().runDelayed(0L, new Runnable() {
                @Override
                public void run() {

                  if (usageCallback != null) {
                    usageCallback.onLogFailed();
                  }
                }
              });
            }
          } catch (Exception e) {
            // Reached when the body cannot be read or parsed as a JSON object, and reported as
            // onLogFailed.
            String errorLog = "checkUsage : QuoteMeterManager " + e.getMessage();
            e.printStackTrace();
            ExtendedApplication.getInstance().runDelayed(0L, new Runnable() {
              @Override
              public void run() {

                if (usageCallback != null) {
                  usageCallback.onLogFailed();
                }
              }
            });
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Exceptions are swallowed; request outcomes reach the app only through UsageCallback.
   */
  public void logUsage(int usageType, ArrayList<String> aSymbols) {
    if (aSymbols != null && aSymbols.size() > 0) {
      try {
        sendUsageLog(usageType, aSymbols);
      } catch (Throwable t) {

      }
    }
  }

  /**
   * Exceptions are swallowed; results arrive only through UsageCallback.
   */
  public void checkUsage() {

    try {
      requestCreditCheck();
    } catch (Throwable t) {
    }
  }

  private void requestCreditCheck() {

    try {
      // The credit endpoint takes only the auth code.
      String url = String.format("%s%s?ac=%s", getQuoteMeterBaseUrl(), "check_credit.php",
          SessionManager.getInstance().getUserSetting().getNVQuoteWebServiceAuthCode());
      String startLog = "checkUsage : QuoteMeterManager started : " + url;
      HttpClient2.getInstance().get(url, new Callback() {
        @Override
        public void onFailure(Call call, final IOException e) {
          // Network failures become onUsageFailed, posted with no delay instead of being called
          // inside the network callback.
          ExtendedApplication.getInstance().runDelayed(0L, new Runnable() {
            @Override
            public void run() {

              if (usageCallback != null) {
                usageCallback.onUsageFailed();
              }
            }
          });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

          if (!response.isSuccessful()) {
            response.close();
            onFailure(call, new IOException("Unexpected code " + response));
            return;
          }
          try {
            JSONObject rsObject = new JSONObject(new String(response.body().bytes(), "UTF-8"));
            // When parseUsage returns false (a counter field is missing), no callback is sent at
            // all.
            if (parseUsage(rsObject)) {

              // Uses the counters just parsed: 100 allocated minus usages 40, 30 and 20 leaves 10,
              // so the code is S.
              final String sCode = isQuotaExhausted() ? "D"
                  : "S";
              if (usageCallback != null) {
                ExtendedApplication.getInstance().runDelayed(0L, new Runnable() {
                  @Override
                  public void run() {

                    if (usageCallback != null) {
                      usageCallback.onUsageUpdated(remainingQuota, availableQuota, totalAllocated,
                          totalUsed, sCode, 999);
                    }
                  }
                });
              }
            }
          } catch (Exception e) {
            String errorLog = "checkUsage : QuoteMeterManager " + e.getMessage();
            e.printStackTrace();
            ExtendedApplication.getInstance().runDelayed(0L, new Runnable() {
              @Override
              public void run() {

                if (usageCallback != null) {
                  usageCallback.onUsageFailed();
                }
              }
            });
          }
        }
      });
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * All five values are parsed before any field is assigned, so a parse failure never leaves the
   * counters half updated. Example: Total_Allocated 100, usages 40, 30 and 20, and Hit_Limit 5
   * give totalUsed 90, remainingQuota 10 and availableQuota 15.
   */
  public boolean parseUsage(JSONObject rsObject) {
    try {
      int totalAllocated = Integer.parseInt(rsObject.getString("Total_Allocated"));
      int usage1 = Integer.parseInt(rsObject.getString("Usage_1"));
      int usage2 = Integer.parseInt(rsObject.getString("Usage_2"));
      int usage3 = Integer.parseInt(rsObject.getString("Usage_3"));
      int hitLimit = Integer.parseInt(rsObject.getString("Hit_Limit"));

      this.totalAllocated = totalAllocated;
      this.hitLimit = hitLimit;
      this.totalUsed = usage1 + usage2 + usage3;
      this.remainingQuota = this.totalAllocated - this.totalUsed;
      this.availableQuota = this.totalAllocated - this.totalUsed + this.hitLimit;
      return true;
    } catch (Throwable t) {

      // all fields present but not numeric: reset every value to zero
      if (rsObject.has("Total_Allocated") && rsObject.has("Usage_1")
          && rsObject.has("Usage_2") && rsObject.has("Usage_3") && rsObject.has("Hit_Limit")) {
        // Zeroing sets remainingQuota to 0, so isQuotaExhausted then returns true and the check
        // reports D.
        this.totalAllocated = 0;
        this.hitLimit = 0;
        this.totalUsed = 0;
        this.remainingQuota = 0;
        this.availableQuota = 0;
        return true;
      }
      // A missing field leaves the stored counters unchanged.
      return false;
    }

  }

  /**
   * The result is always comma-joined through joinWithComma.
   */
  public String joinSymbols(ArrayList<String> symbols, String separator) {

    return joinWithComma(symbols);
  }

  /**
   * A null or empty list makes get(0) throw, which yields an empty string; a single entry comes
   * back with no comma.
   */
  private String joinWithComma(ArrayList al) {
    try {

      StringBuffer ret = new StringBuffer("");
      ret.append((String) al.get(0));
      for (int idx = 1; idx < al.size(); idx++) {
        ret.append(",");
        ret.append((String) al.get(idx));
      }
      return ret.toString();
    } catch (Throwable tbl) {
      return "";
    }
  }
}
