/*
 * Keeps a most-recent-first list of searched symbols and exchanges in the default
 * SharedPreferences, stored as XML written by a Simple XML Persister. Every operation loads a
 * fresh RecentSearchModel, changes it and writes it back with commit, so no list is cached between
 * calls. The key combines a prefix, a slot and the application's urlBannerText, so each
 * urlBannerText value has its own list.
 */
package hk.com.lanberel.util;

import android.content.SharedPreferences;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.xml.model.RecentSearchModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.simpleframework.xml.core.Persister;

public class RecentSearchManager {

  private static final RecentSearchManager INSTANCE = new RecentSearchManager();

  public static String RECENT_SEARCH_PREFIX = new StringBuilder().append(".recentSearch_").toString();
  public static String SEARCH_SLOT = "1";

  /**
   * Upper limit on stored items, enforced only when an item is added.
   */
  private int maxCount = 20;
  public Persister serializer;

  private RecentSearchManager() {
    this.serializer = new Persister();
  }

  /**
   * Sorting does not touch stored data, because the model is loaded fresh here and never saved.
   */
  public ArrayList<String> getExchangeInRecentSearch() {
    ArrayList<String> recentSearchExchange = this.getRecentSearch().getExchange();

    Collections.sort(recentSearchExchange);

    return recentSearchExchange;
  }

  /**
   * Returns the result of commit, so false means nothing was persisted; a serializing exception
   * also gives false.
   */
  private boolean saveModel(RecentSearchModel dataToStore, String sPrefName) {

    try {

      SharedPreferences.Editor pref = PrefsHolder.INSTANCE.getDefaultSharedPreferences().edit();
      ByteArrayOutputStream y = new ByteArrayOutputStream();
      this.serializer.write(dataToStore, y);
      pref.putString(sPrefName, y.toString("UTF-8"));
      y.close();
      return pref.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  private String buildKey(String sSlot) {
    return RECENT_SEARCH_PREFIX + sSlot
        + ExtendedApplication.getInstance().urlBannerText;
  }

  /**
   * Never returns null: a missing key or unreadable XML both give an empty model from initEmpty.
   */
  public RecentSearchModel loadModel(String sPrefName) {
    RecentSearchModel m_SwitchCustomizationModel = null;
    try {
      String sPref =
          PrefsHolder.INSTANCE.getDefaultSharedPreferences().getString(sPrefName,
              null);

      if (sPref != null) {
        m_SwitchCustomizationModel = this.serializer.read(RecentSearchModel.class, sPref);
      } else {
        m_SwitchCustomizationModel = new RecentSearchModel();
        m_SwitchCustomizationModel.initEmpty();
      }
    } catch (Throwable t) {
      t.printStackTrace();
      m_SwitchCustomizationModel = new RecentSearchModel();
      m_SwitchCustomizationModel.initEmpty();
    }

    return m_SwitchCustomizationModel;
  }

  public RecentSearchModel getRecentSearch() {
    return this.loadModel(this.buildKey(SEARCH_SLOT));
  }

  public void setMaxCount(int maxCount) {
    this.maxCount = maxCount;
  }

  public static RecentSearchManager getInstance() {
    return INSTANCE;
  }

  public boolean addToRecentSearch(String sSymbol, String sExchange) {
    String sKey = this.buildKey(SEARCH_SLOT);
    boolean ret = false;

    String addLog = "----addToRecentSearch|| : " + sSymbol + " " + sExchange + " "
        + (String) null + " " + (String) null;
    RecentSearchModel dataToStore = this.loadModel(sKey);
    // When adding to the front fails, the matching entry is removed from storage and the add is
    // retried; if the removal fails, nothing is written.
    if (!dataToStore.addProductToFront(sSymbol, sExchange, null, null)) {
      String failedLog = "----addToRecentSearch : failed " + sSymbol + " " + sExchange + " "
          + sKey;
      if (this.removeFromRecentSearch(sSymbol, sExchange)) {
        this.addToRecentSearch(sSymbol, sExchange);
      }
    } else {
      // The enlarged list is not saved. Instead the oldest stored item is trimmed and the add is
      // retried. With maxCount 20 and 20 stored, the add gives 21, storage is cut to 19, and the
      // retry saves 20.
      if (dataToStore.item.size() > this.maxCount) {
        if (this.trimOldestItem()) {
          this.addToRecentSearch(sSymbol, sExchange);
        }
      } else {
        if (!this.saveModel(dataToStore, sKey)) {
          String failedLog = "----addToRecentSearch : failed 1 " + sSymbol + " " + sExchange
              + " " + sKey;
        } else {
          ret = true;
        }
      }
    }
    return ret;
  }

  public boolean removeFromRecentSearch(String sSymbol, String sExchange) {
    return this.removeProduct(sSymbol, sExchange, this.buildKey(SEARCH_SLOT));
  }

  /**
   * Returns false when deleteProduct finds nothing to delete or the save fails.
   */
  public boolean removeProduct(String sSymbol, String sExchange, String sShoppingCartKey) {
    RecentSearchModel dataToStore = this.loadModel(sShoppingCartKey);

    if (!dataToStore.deleteProduct(sSymbol, sExchange)) {
      return false;
    } else {
      return this.saveModel(dataToStore, sShoppingCartKey);
    }
  }

  public boolean trimOldestItem() {
    return this.removeLastItem(this.buildKey(SEARCH_SLOT));
  }

  /**
   * Adds go to the front, so the back holds the oldest entry. Nothing is written when
   * deleteProductAtBack returns false.
   */
  public boolean removeLastItem(String sShoppingCartKey) {
    RecentSearchModel dataToStore = this.loadModel(sShoppingCartKey);

    if (!dataToStore.deleteProductAtBack()) {
      return false;
    } else {
      return this.saveModel(dataToStore, sShoppingCartKey);
    }
  }
}
