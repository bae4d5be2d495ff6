/*
 * Keeps the trading app's shared state in static fields, so any screen or helper can read it
 * without holding a reference: the flags and URLs a brand subclass sets, the application context,
 * and the activity in front. Most accessors are only useful after onCreate has run. onCreate
 * stores the instance and context, reads the package version and hands the context to
 * AppContextProvider. It then loads the saved client lists from AppSettings and lets JVM system
 * properties override a few URLs and flags. markResumed and markSentToBackground work as a pair to
 * track foreground state, so a screen can tell a return from the background apart from an ordinary
 * move between screens.
 */
package hk.com.lanberel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;

import hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.util.AppSettings;
import hk.lanberel.ketradepro.util.AppContext;

/**
 * The application base of the trading app: holds the app-wide settings that the screens read (flags,
 * URLs, timeouts; a brand's Application subclass sets its own in its constructor), the application
 * context and the activity currently in front.
 */
public class ExtendedApplication extends Application {

    /**
     * The target server tier; the environment field below starts at PRODUCTION and nothing in this
     * class assigns it afterwards.
     */
    public enum Environment2 {
        PRODUCTION, UAT, SYSTEM_TEST, QA
    }

    /**
     * Assigned only in onCreate, so getInstance and getSharedApplication return null until the
     * framework has created the application.
     */
    private static ExtendedApplication instance;
    /**
     * Holds the application context rather than an activity, so this static reference does not
     * keep a finished screen alive; it is public and static, so any code can also reassign it.
     */
    public static Context context;
    /**
     * Holds the activity last passed to markResumed; nothing in this class clears it, so it still
     * refers to that activity while the app is in the background.
     */
    private static Activity currentActivity;
    /**
     * Set by markSentToBackground and reset by markResumed, so only the first resume after a move
     * to the background sees it as true.
     */
    private static boolean lastSendToBackground;
    /**
     * Written by the worker thread that fetchExternalIp starts; it keeps its current value until
     * that thread finds an address.
     */
    private static String externalIP = "";

    public static Environment2 environment = Environment2.PRODUCTION;

    /**
     * These five values are read only through their getters, and nothing in this class assigns
     * them after their initial values.
     */
    private static String urlbannerlink = "";
    private static String urlbannerlink_tc = "";
    private static String urlbannerlink_sc = "";
    private static String fundBondTokenKey = "";
    private static String softwareTokenAESKey = "";

    public static boolean accCodeLogin;
    public static boolean accountNameLoginMode;
    public static boolean adsEnabled;
    public static boolean alertFlag;
    public static String appUpdateUrlMobile = "";
    public static String appUpdateUrlWs = "";
    public static boolean autoCompleteSearch;
    public static int autoLogoutDelay = 0;
    public static boolean bannerEnabled;
    /** SessionManager acts on duplicate-login notices only while this is set; nothing else sets it. */
    public static boolean bannerLoaded = true;
    public static boolean bannerVisible;
    public static boolean bociEnabled;
    public static String brandName = "";
    public static String brokerCode = "";
    public static boolean brokerMode;
    public static boolean bypassLoginChecks;
    public static boolean cashTranTypeEnabled;
    public static String changePasswordUrlEn = "";
    public static String changePasswordUrlSc = "";
    public static String changePasswordUrlTc = "";
    public static boolean chartFlag;
    public static String chartText = "";
    public static String chartUrlFormat = "";
    public static boolean chinaIndexesRealTime;
    public static boolean chinaMode;
    public static boolean clearPriceAfterOrderPlaced;
    public static boolean clientSelectionAlwaysEnabled;
    public static boolean cnVersion;
    public static boolean colourAccountSummaryValues;
    public static boolean colourCashAmounts;
    public static boolean colourSurplusCallAmount;
    public static boolean compressionSupported;
    public static boolean compulsoryUpdateEnabled;
    public static String conditionInfoUrl = "";
    public static String conditionPageUrl = "";
    public static String conditionTermsUrl = "";
    public static HashMap<String, String> configMap = new HashMap<String, String>();
    public static boolean contractSizeEnabled;
    public static boolean currencySelectMode;
    public static boolean debugFlag;
    public static boolean decimalPriceMode;
    public static boolean DecimalQtyInput;
    public static String defaultLanguageCode = "0";
    public static String defaultMobileDisclaimerURLBig5 = "";
    public static String defaultMobileDisclaimerURLEng = "";
    public static String defaultMobileDisclaimerURLGB = "";
    public static String defaultNVChartURL = "";
    public static int defaultOrderExpiryDateOffset = 0;
    public static long defaultOrderJournalFromDay = 0;
    public static boolean delayCallbackSetup;
    public static boolean depositImageTapMode;
    public static boolean disableLoginUntilPasswordEntered;
    public static boolean disableOrderModification;
    public static String disclaimerUrl = "";
    public static boolean enableMaxWithdrawBalance;
    public static boolean experimentalFeaturesEnabled;
    public static boolean externalIpCheckEnabled;
    public static boolean externalIpEnabled;
    public static HashMap<String, String> extraMap = new HashMap<String, String>();
    public static boolean fileLogEnabled;
    public static HashMap<String, String> fingerprintAccounts = new HashMap<String, String>();
    public static HashMap<String, String> fingerPrintClientList = new HashMap<String, String>();
    public static boolean fingerprintEnabled;
    /**
     * Replaced in onCreate by the map AppSettings returns, as is fingerPrintClientList above, so
     * entries put into these initial maps before onCreate are lost.
     */
    public static HashMap<String, String> fullClientList = new HashMap<String, String>();
    public static boolean fundEnquiryWithoutAccount;
    public static boolean fundFlag;
    public static boolean fundHouseRiskLevelEnabled;
    public static boolean fundOrderRiskDisclosureEnabled;
    public static boolean fundTradingEnabled;
    public static String helpUrl = "";
    public static boolean hideAccountSettings;
    public static boolean hideCurrencyEquivalent;
    public static boolean hideEditOrderButton;
    public static boolean hideMaxWithdrawalBalance;
    public static boolean HideQtyStepButtons;
    public static boolean hideTabbarEnabled;
    public static boolean hideTradeCharges;
    public static boolean highlightOptionProducts;
    public static String historicalDataUrlFormat = "";
    public static boolean hkIndexesRealTime;
    public static boolean hostVerificationEnabled;
    public static boolean searchBoxTouchFocusDisabled;
    /**
     * Kept in step by markResumed, which sets it, and markSentToBackground, which clears it.
     */
    public static boolean inForeground;
    public static boolean initialLoad;
    public static boolean initialScaleEnabled;
    public static boolean initialScaleOverride;
    public static boolean inputChannelFilterEnabled;
    public static boolean internetInputChannel;
    public static boolean internetOrderNotificationsOnly;
    public static boolean isCnVersion;
    public static boolean isPhillipLogin;
    public static boolean keepAliveEnabled = true;
    public static boolean keepPriceAfterOrderPlaced;
    public static String keServerUrl = "";
    public static String pinnedCert1Asset = "";
    public static String pinnedCert0Asset = "";
    public static String launcherActivityName = "";
    public static boolean leftDrawerEnabled;
    public static boolean legacySecurityTradeEnabled;
    public static boolean loginFlag;
    public static boolean loginPwdBypass;
    /**
     * Sixty seconds, against thirty for shortTimeoutMillis below.
     */
    public static int longTimeoutMillis = 60000;
    public static boolean managedClientsSkipped;
    public static String marketDisclaimerUrl = "";
    public static boolean marketFlag;
    public static String marketInfoWebUrl = "";
    public static boolean networkSecurityConfigEnabled;
    public static boolean newsFlag;
    public static String newsText = "";
    public static boolean newThemeFlag;
    public static String nextViewUrl = "";
    public static boolean NonNegativeInput;
    public static boolean notifyFexOrCancel;
    public static boolean NumericRawInput;
    public static boolean oddLotEnabled;
    public static boolean orderFlag;
    public static int orderJournalToDay = 0;
    public static boolean orderStatusColorsEnabled;
    public static boolean orderStatusColorsEnabledAlt;
    public static String orderTypeUrl = "";
    public static String packageName = "";
    public static boolean passcodeEnabled;
    public static boolean pendingFingerPrintClient;
    public static boolean perLoginWatchlist;
    public static boolean phillipMode;
    public static boolean pinFlag;
    public static boolean pmpFeedEnabled;
    public static int pollingDelay = 2000;
    public static int pollingInterval = 300;
    public static boolean portfolioFlag;
    public static String portfolioQuoteInfo = "";
    public static boolean priceFromQuoteSelected;
    public static int priceKeepAliveDownStreamInterval = 30000;
    public static boolean priceKeepAliveEnabled = true;
    public static int priceKeepAliveUpStreamInterval = 30000;
    public static boolean priceSpreadHintEnabled;
    public static String productQuoteInfo = "";
    public static boolean proxyModeEnabled;
    public static int pushNotificationLevel = 3;
    public static boolean pushRegistrationEnabled;
    public static String pushToken = "";
    public static String pushUrl = "";
    public static boolean queryMaxWithdrawalBalance;
    public static boolean quickOrderInputEnabled = true;
    public static boolean quickOrderInputSearch;
    public static boolean confirmationTimeoutDefaultOn;
    public static int helpDialogDelaySeconds = 5;
    public static boolean quoteRequiresLogin;
    public static String quoteServerUrl = "";
    public static boolean quoteWithLoginEnabled;
    public static boolean requireScrollToAgree;
    public static String resetPasswordUrlBig5 = "";
    public static String resetPasswordUrlEn = "";
    public static String resetPasswordUrlGb = "";
    public static HashMap<String, String> savedAccounts = new HashMap<String, String>();
    public static boolean securitiesModeFlag;
    public static boolean separateCashioTabColors;
    public static boolean sessionActive;
    public static boolean sessionLoginMode;
    public static String softwareTokenReturnAction = "";
    public static String settingUrl = "";
    public static boolean settingViewedWhileLoggedIn;
    public static int shortTimeoutMillis = 30000;
    public static boolean helpDialogPending = true; // the help shows once after a start; a notification's opening hides it
    public static boolean showContractSize;
    public static boolean showExchangeAndName;
    public static boolean showExtendedAccountSummary;
    public static boolean showFpsDeposit;
    public static boolean showFundRiskLevel;
    public static boolean showLogoutLabel;
    public static boolean showMarginRatioPercent;
    public static boolean showMoreInfo;
    public static boolean showOptionPremiumSummary;
    public static boolean showProductDetails;
    public static boolean showRawQuantity;
    public static boolean showSecondReceiptImage;
    public static boolean showTitleBar;
    public static boolean showWebDisclaimer;
    public static String shPriceUrlTemplate = "";
    public static boolean SimpleLeftDrawer;
    public static boolean simplePortfolioMode;
    public static boolean skipLastUpdated;
    public static boolean skipLogoutRequest;
    public static boolean skipOptionTypeLevel;
    public static boolean smsOtpAutoFill;
    public static boolean smsVerificationEnabled;
    public static String softwareTokenHelpLink = "";
    public static boolean sslSupported;
    public static boolean standaloneMode;
    public static String systemFeatureUrl = "";
    public static String szPriceUrlTemplate = "";
    public static boolean tabbarFlag;
    public static boolean tabbarHidingMode;
    public static boolean tabMenuNavigationEnabled;
    public static String testKey = "";
    public static String testSecret = "";
    public static boolean touchIdFlag;
    public static boolean tradeFlag;
    /**
     * Starts as an empty array rather than null, so callers can loop over it without a null check.
     */
    public static String[] trustedDomains = new String[0];
    public static String urlBannerText = "";
    public static String urlBannerTypeText = "";
    public static boolean useAltDefaults;
    public static boolean useAlternateAccountSummary;
    public static boolean useAlternateQuotePage;
    public static boolean useBackImageButton;
    public static boolean useBackTitleForCancel;
    public static boolean useClientAccSearchDialog;
    public static boolean useCnLayout;
    public static boolean useCnMarketStyle;
    public static boolean useCounterIdQuote;
    public static boolean useCssfOrderValidityFilter;
    public static boolean useEncryptedPinForAM;
    public static boolean useExchangeSelectionDialog;
    public static boolean useExternalPasswordPage;
    public static boolean useInlineContent;
    public static boolean usePmpTopic;
    public static boolean usePortfolioGroupedFormat;
    public static boolean useQuoteReturnOnBack;
    public static boolean useResetPasswordUrl;
    public static boolean useSecLoginStyle;
    public static boolean useSessionPortfolio;
    public static boolean useThemeTabbarColors;
    public static String versionName = "";
    public static boolean watchlistFlag;
    public static boolean worldIndexesRealTime;
    public static boolean xingePushEnabled;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance and context are set before anything else, so the calls later in this method
        // and every static getter can already reach them.
        instance = this;
        context = getApplicationContext();
        packageName = getPackageName();
        // Any failure to read the package info is swallowed and leaves versionName as it was, so
        // start-up never stops at this step.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (Exception e) {
        }
        // Must come after context is assigned above, or the provider would receive a null context.
        AppContextProvider.setContext(context);
        // the token accounts saved on this device (LoginFragment2 saves them as they are registered)
        fullClientList = AppSettings.getInstance().getFullClientList();
        fingerPrintClientList = AppSettings.getInstance().getFingerPrintClientList();

        // settings that point the app's web services at another host (the stand-ins here)
        appUpdateUrlMobile = System.getProperty("boa.app.update.url", appUpdateUrlMobile);
        appUpdateUrlWs = System.getProperty("boa.app.update.url", appUpdateUrlWs);
        systemFeatureUrl = System.getProperty("boa.system.feature.url", systemFeatureUrl);
        disclaimerUrl = System.getProperty("boa.disclaimer.url", disclaimerUrl);
        helpUrl = System.getProperty("boa.help.url", helpUrl);
        pushUrl = System.getProperty("boa.push.url", pushUrl);
        // flavour settings that the brand never sets: which dialogs pick the client and the exchange,
        // and the software-token passcode set-up on the login page
        passcodeEnabled = Boolean.getBoolean("boa.passcodeEnabled");
        useClientAccSearchDialog = Boolean.getBoolean("boa.useClientAccSearchDialog");
        useExchangeSelectionDialog = Boolean.getBoolean("boa.useExchangeSelectionDialog");
    }

    /**
     * Returns the same object as getSharedApplication.
     */
    public static ExtendedApplication getInstance() {
        return instance;
    }

    public static ExtendedApplication getSharedApplication() {
        return instance;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Returns the same field as getCurrentActivity.
     */
    public static Activity getCurrentActivtiy() {
        return currentActivity;
    }

    /** The activity in front for dialogs, else the application context. */
    public static Context getCurrentContext() {
        // Returns null only when onCreate has not run and no activity has been resumed.
        return currentActivity != null ? currentActivity : context;
    }

    /** Records the activity in front; true when the app comes back from the background. */
    public boolean markResumed(Activity caller) {
        currentActivity = caller;
        inForeground = true;
        // The flag is read and then cleared. For example, markSentToBackground then markResumed(a)
        // returns true, and a following markResumed(b) returns false.
        boolean fromBackground = lastSendToBackground;
        lastSendToBackground = false;
        return fromBackground;
    }

    public void markSentToBackground() {
        // Leaves currentActivity untouched, so getCurrentContext still returns the last activity
        // while the app is in the background.
        lastSendToBackground = true;
        inForeground = false;
    }

    public boolean isLastSendToBackground() {
        // Reads the flag without clearing it, unlike markResumed.
        return lastSendToBackground;
    }

    public void runDelayed(long delayMillis, Runnable runnable) {
        // Passes the runnable and delay to AppContext.postOnMainThreadDelayed, whose parameters
        // come in the reverse order of this method's.
        AppContext.postOnMainThreadDelayed(runnable, delayMillis);
    }

    public int getDialogTheme() {
        return android.R.style.Theme_Holo_Dialog;
    }

    /** Ends the trade session; a brand's subclass also returns to its first screen with the reason shown. */
    public void logout(String reason) {
        SessionManager.getInstance().resetSession();
    }

    public void logoutSilently() {
        // Passes null as the reason but still goes through logout, so a subclass's override also
        // runs for silent logouts.
        logout(null);
    }

    /** A brand's subclass returns to the main screen that matches the login state. */
    public void clearSecuritiesSession() {
    }

    public static String getDisclaimerUrl() {
        return disclaimerUrl;
    }

    public int getDEFAULT_LANGUAGE() {
        // A fixed value that does not read defaultLanguageCode; a subclass can override this
        // public method to return its own.
        return 1;
    }

    public static boolean isHelpDialogPending() {
        return helpDialogPending;
    }

    public void markHelpDialogPending() {
        // Re-arms the help dialog, the counterpart of clearHelpDialogPending; the field starts as
        // true.
        helpDialogPending = true;
    }

    public void clearHelpDialogPending() {
        helpDialogPending = false;
    }

    public boolean getBANNERENABLE() {
        return bannerEnabled;
    }

    public ImageView.ScaleType getUrlbannerType() {
        try {
            // valueOf needs the exact constant name, so "FIT_XY" works, while "fitXY" or a null
            // text throws. That exception is caught below, and FIT_CENTER is returned instead.
            return ImageView.ScaleType.valueOf(urlBannerTypeText);
        } catch (Exception e) {
            return ImageView.ScaleType.FIT_CENTER;
        }
    }

    public String getUrlbannerlink() {
        return urlbannerlink;
    }

    public String getUrlbannerlink_tc() {
        return urlbannerlink_tc;
    }

    public String getUrlbannerlink_sc() {
        return urlbannerlink_sc;
    }

    public static String getFundBondTokenKey() {
        return fundBondTokenKey;
    }

    public static String getSoftwareTokenAESKey() {
        return softwareTokenAESKey;
    }

    public static boolean isFundModule() {
        // Reports fundFlag under a different name; both give the same field.
        return fundFlag;
    }

    /** Looks up the address this device is reached at, on a worker thread; getExternalIP() gives it. */
    public void fetchExternalIp() {
        // The lookup runs on a new thread and this method returns at once, so getExternalIP can
        // still give the old value until the thread finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Walks every interface and address in enumeration order and keeps the first
                    // IPv4 address that is not loopback. For example, a Wi-Fi interface's own
                    // address is taken over the loopback one, and IPv6 addresses are passed over.
                    for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                            if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                                externalIP = address.getHostAddress();
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public String getExternalIP() {
        return externalIP;
    }

    /** Takes the push token that the push service gave this device. */
    public void registerXingePush() {
        // Only copies the token that AppSettings holds into pushToken; it does not contact the
        // push service.
        pushToken = AppSettings.getInstance().getXingeToken();
    }
}
