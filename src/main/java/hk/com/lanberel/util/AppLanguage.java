/*
 * Stores the app's language choice as an integer in private shared preferences and turns it into a
 * Java locale, a resource configuration and a market-info language. Codes 1, 2 and 3 stand for
 * English, traditional Chinese (zh_TW) and simplified Chinese (zh_CN), as applyLocale shows, and
 * other codes fall back to defaults. Every read goes back to preferences, so callers see a change
 * once setCurrentAppLanguage has committed it and reapplied the locale to the application's base
 * context.
 */
package hk.com.lanberel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import hk.lanberel.ketradepro.marketinfo.config.Language2;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.logging.AppLogger;

import java.util.Locale;

public class AppLanguage {
  /**
   * Created when the class loads, so ExtendedApplication.getInstance() must already return the
   * application then, because the defaultLanguage field is read during construction.
   */
  private static final AppLanguage instance = new AppLanguage();
  public static String langKey = ".applang";

  /**
   * Fallback code used when no preference is stored; it is read once when the singleton is built.
   */
  int defaultLanguage = ExtendedApplication.getInstance().getDEFAULT_LANGUAGE();

  private AppLanguage() {

  }

  public static AppLanguage getInstance() {
    return instance;
  }

  public void reloadLanguage() {
    applyLocale(ExtendedApplication.getInstance().getBaseContext());
  }

  public int getCurrentAppLangauge() {
    SharedPreferences pref = ExtendedApplication.getAppContext().getSharedPreferences(ExtendedApplication.getAppContext()
      .getPackageName(), 0); // 0 - for private mode

    // One specific package defaults to code 2 instead of the configured default; a stored value
    // wins over either default.
    if(ExtendedApplication.getInstance().getPackageName().toString().equals("hk.com.lanberel.para.trade")) {
      return pref.getInt(langKey, 2);
    }else {
      return pref.getInt(langKey, defaultLanguage);
    }
  }

  public String getWebserviceLocale() {
    int current = this.getCurrentAppLangauge();

    if (current == 1) {
      return "eng";
    }
    if (current == 2) {
      return "big5";
    }

    if (current == 3) {
      return "gb";
    }
    // Reached only for stored codes other than 1 to 3; e.g. stored 5 with default 3 returns "gb",
    // and an out-of-range default also ends at "big5".
    if (this.defaultLanguage == 1) {
      return "eng";
    }
    if (this.defaultLanguage == 2) {
      return "big5";
    }
    if (this.defaultLanguage == 3) {
      return "gb";
    }

    return "big5";
  }

  public boolean isLangEng() {
    return getCurrentAppLangauge() == 1;
  }

  public boolean isLangBig5() {
    return getCurrentAppLangauge() == 2;
  }

  public boolean isLangGB() {
    return getCurrentAppLangauge() == 3;
  }

  public String getXMLMessageLanguageKey() {
    return getWebserviceLocale();
  }

  public void setCurrentAppLanguage(int lang) {
    SharedPreferences pref = ExtendedApplication.getAppContext().getSharedPreferences(ExtendedApplication
      .getAppContext().getPackageName(), 0); // 0 - for private mode
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt(langKey, lang);
    // commit writes synchronously, so the reload below reads the new value back.
    editor.commit(); // commit changes
    reloadLanguage();
  }

  public void applyLocale(Context context) {
    int current = this.getCurrentAppLangauge();
    Locale locale = null;
    Language2 language = Language2.English;
    if (current == 1) {
      locale = new Locale("en");
      language = Language2.English;
    } else if (current == 2) {
      locale = new Locale("zh", "TW");
      language = Language2.CHT;
    } else if (current == 3) {
      locale = new Locale("zh", "CN");
      language = Language2.CHS;
    }

    AppLogger.getAGlobal().logInfo("reloadCurrentAppLanguage : " + language);

    // An unknown code leaves the default locale, the resources and the market-info language
    // unchanged.
    if (locale == null) {
      AppLogger.getAGlobal().logInfo("reloadCurrentAppLanguage locale is null");
      return;
    }

    Locale.setDefault(locale);
    Configuration localeConfig = context.getResources().getConfiguration();
    // Mutates the resources' current Configuration and pushes it back with updateConfiguration, so
    // later string lookups on this context use the new locale.
    localeConfig.locale = locale;
    context.getResources().updateConfiguration(localeConfig, context.getResources().getDisplayMetrics());

    AppLogger.getAGlobal().logInfo("reloadCurrentAppLanguage start to relaod done : " + language);
    MarketInfoConfig.getInstance().setLanguage(language);
    AppLogger.getAGlobal().logInfo("reloadCurrentAppLanguage reload done : " + language);
  }

  public String getStringRes(int id) {
    return ExtendedApplication.getAppContext().getString(id);
  }

  public String getStringByName(String name) {
    try {
      name = name.toLowerCase();
      Context c = ExtendedApplication.getAppContext();
      // getIdentifier returns 0 when no string has this name; getString(0) then throws and the
      // catch returns the lowercased name, e.g. "Foo_Bar" with no such resource gives "foo_bar".
      int resId = ExtendedApplication.getAppContext().getResources().getIdentifier(name, "string", c.getPackageName());

      return getStringRes(resId);
    } catch (Exception e) {
      return name;
    }
  }
}
