/*
 * Application object that sets the app's switches and service endpoints in its constructor, then
 * in onCreate passes those endpoints to the shared MarketInfoConfig, preloads the landing images
 * into static fields and applies language and colour settings. The constructor must run first,
 * because onCreate reads quoteServerUrl, nextViewUrl, marketInfoWebUrl, keServerUrl and the
 * real-time index flags that only the constructor assigns here. logout and clearSecuritiesSession
 * both restart the UI in a fresh task and pick the before-login or after-login main screen.
 */
package hk.com.lanberel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.activity.BOAAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.BOABeforeLoginMainActivity;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppSettings;

public class BOAApplication extends ExtendedApplication {
    /**
     * Decoded once in onCreate and kept in static fields for the life of the process, so any
     * screen can read them without decoding again; they are null until onCreate has run.
     */
    public static Bitmap landingBitmap1;
    public static Bitmap landingBitmap2;
    public static Bitmap landingBitmap3;
    public static Bitmap landingBitmap4;
    public static Bitmap landingBitmap5;
    public static Bitmap landingBitmap6;
    public static Bitmap landingBitmap7;
    public static Bitmap landingBitmap8;
    public static Bitmap landingBitmap9;
    public static Bitmap landingBitmap10;
    public static Bitmap landingBitmap11;
    public static Bitmap landingBitmap12;
    public static Bitmap landingBitmap13;
    public static Bitmap landingBitmap14;
    public static Bitmap landingBitmap15;

    /**
     * Runs before onCreate. The results of the two getInstance calls are discarded, so the calls
     * only create those singletons early, and QuoteBridge.instance becomes the wrapper that
     * AppServiceWrapper hands out.
     */
    public BOAApplication() {
        PriceStreamingManager.getInstance();

        MarketInfoConfig.getInstance();

        MarketInfoConfig.debugMode = true;

        AppServiceWrapper.setWrapperInstance(QuoteBridge.instance);

        // environment is set before the branch chain below, so with PRODUCTION only the last
        // branch runs; this line decides the session host and the market-info web host.
        environment = Environment2.PRODUCTION;

        alertFlag = true;

        bannerEnabled = true;

        showMoreInfo = false;

        legacySecurityTradeEnabled = false;

        proxyModeEnabled = false;

        experimentalFeaturesEnabled = false;

        compulsoryUpdateEnabled = true;

        worldIndexesRealTime = false;
        hkIndexesRealTime = false;
        chinaIndexesRealTime = false;

        pollingInterval = 300;

        pollingDelay = 2000;

        // The format takes two strings joined by a dot for the stock, then four integers for type,
        // width, height and real. The host comes from the system property boa.chart.base when it
        // is set, otherwise from the built-in default.
        chartUrlFormat = System.getProperty("boa.chart.base", "http://hk1.dzhintl.com") + "/chart/chart.php?stock=%s.%s&type=%d&width=%d&height=%d&real=%d";
        // This chained assignment gives historicalDataUrlFormat and defaultNVChartURL the same
        // string on the same host; all three placeholders are strings.
        historicalDataUrlFormat = defaultNVChartURL = System.getProperty("boa.chart.base", "http://hk1.dzhintl.com") + "/chart/hdata.php?symbol=%s&delay=%s&ftype=%s";
        // the A/H code tables (AHMapping) of the Shanghai and Shenzhen pairs; %s = the web-service auth code
        shPriceUrlTemplate = System.getProperty("boa.ah.base", "") + "/ah_codes?ex=SHA&ac=%s";
        szPriceUrlTemplate = System.getProperty("boa.ah.base", "") + "/ah_codes?ex=SZA&ac=%s";

        brokerCode = "BROKER";
        launcherActivityName = "hk.com.lanberel.ui.activity.BOABeforeLoginMainActivity";
        settingUrl = "https://trade.broker.example:1981/file?f=setting.xml";
        helpUrl = "https://trade.broker.example/mts.web/Web2/st_doc/app/help.html?lang=";

        // SYSTEM_TEST and UAT set the same values, except that SYSTEM_TEST also turns
        // watchlistFlag off. PRODUCTION differs from both in the session host and in the
        // marketInfoWebUrl host, and every branch uses server port 981.
        if (environment == Environment2.SYSTEM_TEST) {
            SessionManager.getInstance().setSessionKey("<SESSION_KEY>");
            SessionManager.getInstance().setServerAddress("pns2.broker.example", 981);
            watchlistFlag = false;

            orderTypeUrl = "http://broker.example/info/ordertype.php?lang=";
            conditionPageUrl = "http://broker.example/info/condition.php?platform=android&lang=";
            conditionTermsUrl = "http://broker.example/info/condition.php?platform=android&lang=";
            conditionInfoUrl = "http://broker.example/info/condition.php?platform=android&lang=";

            quoteServerUrl = "http://mobile.marketdata.example/qm/";
            nextViewUrl = "http://www.dzhnextview.com/next/";
            marketInfoWebUrl = "http://uat.mktinfo.marketdata.example/mts.web/shk/";

            keServerUrl = "http://mobile.marketdata.example/";
        } else if (environment == Environment2.UAT) {
            SessionManager.getInstance().setSessionKey("<SESSION_KEY>");
            SessionManager.getInstance().setServerAddress("pns2.broker.example", 981);

            orderTypeUrl = "http://broker.example/info/ordertype.php?lang=";
            conditionPageUrl = "http://broker.example/info/condition.php?platform=android&lang=";
            conditionTermsUrl = "http://broker.example/info/condition.php?platform=android&lang=";
            conditionInfoUrl = "http://broker.example/info/condition.php?platform=android&lang=";

            quoteServerUrl = "http://mobile.marketdata.example/qm/";
            nextViewUrl = "http://www.dzhnextview.com/next/";
            marketInfoWebUrl = "http://uat.mktinfo.marketdata.example/mts.web/shk/";

            keServerUrl = "http://mobile.marketdata.example/";
        } else if (environment == Environment2.PRODUCTION) {
            SessionManager.getInstance().setSessionKey("<SESSION_KEY>");
            SessionManager.getInstance().setServerAddress("trade.broker.example", 981);

            // The order-type and condition URLs end with an open lang= parameter, so a language
            // code has to be appended to them.
            orderTypeUrl = "http://broker.example/info/ordertype.php?lang=";
            conditionPageUrl = "http://broker.example/info/condition.php?platform=android&lang=";
            conditionTermsUrl = "http://broker.example/info/condition.php?platform=android&lang=";
            conditionInfoUrl = "http://broker.example/info/condition.php?platform=android&lang=";

            quoteServerUrl = "http://mobile.marketdata.example/qm/";
            nextViewUrl = "http://www.dzhnextview.com/next/";
            marketInfoWebUrl = "http://prod.mktinfo.marketdata.example/mts.web/shk/";

            keServerUrl = "http://mobile.marketdata.example/";

        }
    }

    /**
     * Ends the session and restarts at the pre-login screen. NEW_TASK is needed because the
     * activity is started from the Application context, and CLEAR_TASK removes every screen left
     * from the session so Back cannot return to them. A null reason adds no prompt extra.
     */
    @Override
    public void logout(String reason) {
        SessionManager.getInstance().resetSession();

        Intent i = new Intent(BOAApplication.this, BOABeforeLoginMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (reason != null) {
            i.putExtra(ExtendedActivity.messagePromptKey, reason);
        }

        startActivity(i);
        // Only a hint to the VM to reclaim what the cleared screens held; it may do nothing.
        System.gc();
    }

    @Override
    public boolean markResumed(Activity caller) {
        boolean result = super.markResumed(caller);

        return result;
    }

    @Override
    public void clearSecuritiesSession() {
        // return to the main screen that matches the current login state
        if (SessionManager.getInstance().isLoggedIn()) {
            Intent i = new Intent(BOAApplication.this, BOAAfterLoginMainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);

        } else {
            Intent i = new Intent(BOAApplication.this, BOABeforeLoginMainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);

        }

        // Runs after the new task has been requested in either branch, so the parent's clearing
        // always follows the screen switch.
        super.clearSecuritiesSession();
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // Copies the endpoints chosen in the constructor into the shared config; serverUrl is used
        // as it is, while the other three pass through MarketInfoConfig.standInUrl.
        MarketInfoConfig info = MarketInfoConfig.getInstance();
        info.serverUrl = quoteServerUrl;
        info.dzhNextViewUrl = MarketInfoConfig.standInUrl(nextViewUrl);
        info.mtsWebUrl = MarketInfoConfig.standInUrl(marketInfoWebUrl);
        info.keUrl = MarketInfoConfig.standInUrl(keServerUrl);
        info.setHKIndexesRealTime(hkIndexesRealTime);
        info.setChinaIndexesRealTime(chinaIndexesRealTime);
        info.setWorldIndexesRealTime(worldIndexesRealTime);
        // Boolean.getBoolean reads a system property by that name and is true only when the
        // property equals "true", ignoring case; an unset property gives false.
        info.setPhillip_logic(Boolean.getBoolean("boa.phillip.logic")); // the other flavour's screens, by a setting

        // Assigned after super.onCreate, so this is the value in force when onCreate returns,
        // whatever the parent set.
        pushNotificationLevel = 3;

        // Fields 1 to 6 load apps_landing_1 to _6, and fields 7 to 15 load apps_landing2_2 to _10,
        // so field n uses apps_landing2_(n−5); for example, landingBitmap10 is apps_landing2_5.
        // All fifteen are decoded one after another during startup.
        landingBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.apps_landing_1);
        landingBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.apps_landing_2);
        landingBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.apps_landing_3);
        landingBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.apps_landing_4);
        landingBitmap5 = BitmapFactory.decodeResource(getResources(), R.drawable.apps_landing_5);
        landingBitmap6 = BitmapFactory.decodeResource(getResources(), R.drawable.apps_landing_6);
        landingBitmap7 = BitmapFactory.decodeResource(getResources(), R.drawable.apps_landing2_2);
        landingBitmap8 = BitmapFactory.decodeResource(getResources(), R.drawable.apps_landing2_3);
        landingBitmap9 = BitmapFactory.decodeResource(getResources(), R.drawable.apps_landing2_4);
        landingBitmap10 = BitmapFactory.decodeResource(getResources(), R.drawable.apps_landing2_5);
        landingBitmap11 = BitmapFactory.decodeResource(getResources(), R.drawable.apps_landing2_6);
        landingBitmap12 = BitmapFactory.decodeResource(getResources(), R.drawable.apps_landing2_7);
        landingBitmap13 = BitmapFactory.decodeResource(getResources(), R.drawable.apps_landing2_8);
        landingBitmap14 = BitmapFactory.decodeResource(getResources(), R.drawable.apps_landing2_9);
        landingBitmap15 = BitmapFactory.decodeResource(getResources(), R.drawable.apps_landing2_10);


        //set global context
        AppContext.setGlobalContext(this);

        AppLanguage.getInstance().reloadLanguage();
        AppSettings.getInstance().applyRiseFallColourSetting();
    }

    @Override
    public int getDialogTheme() {
        // Dialogs across the app use the platform Holo dialog theme.
        return android.R.style.Theme_Holo_Dialog;
    }
}
