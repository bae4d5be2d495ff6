/*
 * Base adapter for stock ranking lists in which each row shows a quote and can expand an action
 * menu of detail tabs, with an optional trailing load-more row of view type 1. Subclasses supply
 * getStockCode and fill the row text after calling bindView here. createView picks the layout from
 * view type and displayMode. Once per holder, onViewHolderCreated sets per-list-type visibility,
 * hands over the shared tab items and registers this adapter as listener. bindView stores the row
 * position as a tag on each clickable view, which onClick and onTabSelected read back to open
 * order entry, a quote, a chart or another page.
 */
package hk.lanberel.ketradepro.marketlist;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.config.FinancialTab;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.marketinfo.config.MarketInfoPage;
import hk.lanberel.ketradepro.marketinfo.config.NewsCategory;
import hk.lanberel.ketradepro.marketinfo.config.RankingType;
import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.marketinfo.config.StockDetailTab;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBar;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.boa.trade.R;
import base.app.debug.util.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class StockListAdapter<E> extends BaseListAdapter<E> implements View.OnClickListener, TabBar.OnTabSelectedListener {

    /**
     * Position whose action menu is expanded, or -1 when none is. At most one row is expanded at a
     * time.
     */
    private int selectedPosition = -1;

    /**
     * menuItems and tabItems are parallel lists: the tab at index i in tabItems stands for the
     * detail tab at index i in menuItems, which onTabSelected relies on.
     */
    private ArrayList<StockDetailTab> menuItems = new ArrayList<StockDetailTab>();
    private ArrayList<TabBarItem> tabItems = new ArrayList<TabBarItem>();
    /**
     * Read in createView: DEFAULT selects list_item_market_stock and any other value the cn_
     * layout.
     */
    private int displayMode = StockListAdapter.DisplayModes.DEFAULT;

    private boolean showLoadMore;
    /**
     * Decides which menu tabs exist and which row parts onViewHolderCreated hides or shows.
     */
    protected RankingType listType;

    public StockListAdapter(RankingType pListType, List<E> pItems, boolean pHasLoadMore) {
        super(pItems);
        listType = pListType;
        showLoadMore = pHasLoadMore;
        // Built here so tabItems is ready before the first holder is created and handed to its
        // toolbar.
        rebuildMenu();
    }

    public void setData(RankingType pListType, List<E> pItems, boolean pHasLoadMore) {
        listType = pListType;
        showLoadMore = pHasLoadMore;
        // The menu is rebuilt before the items are replaced because a new list type can drop the
        // Warrant or CBBC tab.
        rebuildMenu();
        // A selection past the end of the new list is cleared, e.g. position 7 with 5 new items
        // becomes -1. A selection still in range is kept even if a different stock now sits there.
        if (selectedPosition >= pItems.size()) {
            selectedPosition = -1;
        }
        super.setItems2(pItems);
    }

    public abstract String getStockCode(int position);

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // One extra row is counted when load-more is on, so 20 items give 21 rows.
        return super.getCount() + (showLoadMore ? 1 : 0);
    }

    public int getDisplayMode() {
        return displayMode;
    }

    @Override
    public E getItem(int position) {
        // The load-more row has no item, so callers get null for it.
        if (getItemViewType(position) == 1) {
            return null;
        }
        return super.getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row is the load-more row, and only when showLoadMore is set.
        if (showLoadMore && position == getCount() - 1) {
            return 1;
        }
        else {
            return 0;
        }
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if(vid == R.id.toggle_imageview) {
            // Tags are Integer row positions set in bindView. Tapping the expanded row's toggle
            // collapses it, and tapping another row's toggle moves the expansion there.
            int clickPosition = (Integer) view.getTag();
            if (clickPosition == selectedPosition) {
                selectedPosition = -1;
            }
            else {
                selectedPosition = clickPosition;
            }
            // A full refresh is needed because the previously expanded row must also be redrawn
            // collapsed.
            notifyDataSetChanged();
        }
        else if(vid == R.id.buy_imageview) {
            int position = (Integer) view.getTag();
            String stockCode = getStockCode(position);
            // Buy and sell pass the same arguments for the row's stock: buy goes through
            // showOrderInput and sell through showOrderInputLite.
            AppServiceWrapper.getWrapperInstance().showOrderInput(null, null, stockCode, -1);
        }
        else if(vid == R.id.sell_imageview) {
            int position = (Integer) view.getTag();
            String stockCode = getStockCode(position);
            AppServiceWrapper.getWrapperInstance().showOrderInputLite(null, null, stockCode, -1);
        }
        else if(vid == R.id.market_stock_cell) {
            int position = (Integer) view.getTag();
            String stockCode = getStockCode(position);
            AppServiceWrapper.getWrapperInstance().gotoQuote(null, stockCode);
        }
    }

    /**
     * Set display mode
     *
     * @param mode
     *            display mode
     */
    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    private void rebuildMenu() {
        // Tabs in menu order. A Top20 warrant or CBBC list drops its own tab, so a warrant list
        // shows six tabs.
        final StockDetailTab[] DEFAULT_MENU_ITEMS = {StockDetailTab.News, StockDetailTab.Chart, StockDetailTab.Info,
                StockDetailTab.Industry, StockDetailTab.Fund, StockDetailTab.Warrant,
                StockDetailTab.CBBC};

        menuItems.clear();
        menuItems.addAll(Arrays.asList(DEFAULT_MENU_ITEMS));

        if (listType == RankingType.Top20Warrant) {
            menuItems.remove(StockDetailTab.Warrant);
        }
        else if (listType == RankingType.Top20CBBC) {
            menuItems.remove(StockDetailTab.CBBC);
        }

        tabItems.clear();
        for (StockDetailTab stockDetailTab : menuItems) {
            int imageResource = -1;
            // The icon is chosen by enum ordinal, not by tab name, so reordering StockDetailTab
            // changes which icon a tab gets.
            int i = stockDetailTab.ordinal();
            switch (i) {
                case 1:
                    imageResource = R.drawable.apps_industry_more_news;
                    break;
                case 2:
                    imageResource = R.drawable.apps_industry_more_chart;
                    break;
                case 3:
                    imageResource = R.drawable.apps_industry_more_info;
                    break;
                case 4:
                    imageResource = R.drawable.apps_industry_more_industry;
                    break;
                case 5:
                    imageResource = R.drawable.apps_industry_more_fund;
                    break;
                case 6:
                    imageResource = R.drawable.apps_industry_more_warrant;
                    break;
                case 7:
                    imageResource = R.drawable.apps_industry_more_cbbc;
                    break;
                default:
                    break;
            }

            // A tab whose ordinal has no icon still gets a null entry, which keeps tabItems
            // index-aligned with menuItems.
            TabBarItem tabItem = imageResource == -1 ? null : new TabBarItem(imageResource);
            tabItems.add(tabItem);
        }
    }

    @Override
    public View createView(int position, ViewGroup parent, ViewHolder holder) {
        if (getItemViewType(position) == 1) {
            return inflateRow(R.layout.list_item_load_more, parent);
        }
        DebugLog.prefix("----------createItemView : ").append(displayMode).toString();
        if (displayMode == DisplayModes.DEFAULT) {
            return inflateRow(R.layout.list_item_market_stock, parent);
        }
        else {
            return inflateRow(R.layout.cn_list_item_market_stock, parent);
        }
    }

    @Override
    public void onViewHolderCreated(int position, View convertView, ViewHolder holder) {
        if (getItemViewType(position) == 1) {
            return;
        }
        // The expand toggle is hidden unless debug logging is on, so the action menu can only be
        // opened in that mode.
        if (!MarketInfoConfig.getInstance().debugLogging) {
            holder.findView(R.id.toggle_imageview).setVisibility(View.GONE);
        }
        // AH rows use only the first left label and the middle cells, which AHSharesAdapter fills.
        if (listType == RankingType.AHShares) {
            holder.findView(R.id.left_textview2).setVisibility(View.GONE);
            holder.findView(R.id.right_view).setVisibility(View.GONE);
        }
        if (listType == RankingType.Industry) {
            holder.findTextView(R.id.mid_textview1).setGravity(Gravity.CENTER);
        }

        // Turnover and volume lines are kept only for the three Top20 list types.
        if (!(listType == RankingType.Top20Stock || listType == RankingType.Top20Warrant || listType == RankingType.Top20CBBC)) {
            holder.findView(R.id.turnover_volume_view).setVisibility(View.GONE);
        }

        TabBar toolbar = (TabBar) holder.findView(R.id.menu_toolbar);
        // Every row's toolbar gets the same tabItems list. The row a toolbar belongs to is known
        // only from the tag set in bindView.
        toolbar.setItems(tabItems);
        toolbar.setTabBarListener(this);

        // Listeners are attached once per holder, and the position each handler acts on comes from
        // tags refreshed on every bind.
        holder.findView(R.id.toggle_imageview).setOnClickListener(this);
        holder.findView(R.id.buy_imageview).setOnClickListener(this);
        holder.findView(R.id.sell_imageview).setOnClickListener(this);
        holder.findView(R.id.market_stock_cell).setOnClickListener(this);

    }

    @Override
    public void bindView(int position, ViewHolder holder, E item) {
        // Even positions are highlighted. This runs before the load-more check so that row
        // alternates too.
        if (position % 2 == 0) {
            // highlighted background
            holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().highlightBackgroundColor);
        }
        else {
            holder.getRootView().setBackgroundColor(RiseFallColors.getInstance().backgroundColor);
        }

        if (getItemViewType(position) == 1) {
            return;
        }
        // Toggle the Toolbar Visibility
        ImageView toggleImageView = holder.findImageView(R.id.toggle_imageview);
        // Positions are stored on every bind so the click handlers act on the row this view
        // currently shows.
        toggleImageView.setTag(Integer.valueOf(position));
        if (selectedPosition == position) {
            toggleImageView.setImageResource(R.drawable.apps_industry_action_more);
            holder.findView(R.id.menu_view).setVisibility(View.VISIBLE);
        }
        else {
            toggleImageView.setImageResource(R.drawable.apps_industry_action_hide);
            holder.findView(R.id.menu_view).setVisibility(View.GONE);
        }

        // Bind the row position as tag for the toolbar and the buttons
        holder.findView(R.id.menu_toolbar).setTag(Integer.valueOf(position));
        holder.findView(R.id.buy_imageview).setTag(Integer.valueOf(position));
        holder.findView(R.id.sell_imageview).setTag(Integer.valueOf(position));
        holder.findView(R.id.market_stock_cell).setTag(Integer.valueOf(position));

    }

    @Override
    public void onTabSelected(TabBar tabBar, TabBarItem tabBarItem) {

        // Get the row position via the tag of tab bar
        final int position = (Integer) tabBar.getTag();

        // Maps the tapped item back to its detail tab by index, so it must be one of this
        // adapter's tabItems.
        final StockDetailTab detailTab = menuItems.get((tabItems.indexOf(tabBarItem)));

        final String stockCode = getStockCode(position);

        // No navigation happens when the subclass returns a null or empty code.
        if (StringUtils.isNullOrEmpty(stockCode)) {
            return;
        }

        // Most branches first switch the center tab, then broadcast the sub-tab and stock code 100
        // ms later, so the second message follows the page switch.
        if (detailTab == StockDetailTab.News) {
            // Navigate to News
            AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.News));
            AppContext.postOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    AppContext.getGlobalContext().sendBroadcast(
                            AppContext.createIntentWithStringExtra("NewsTabAction", "TabItemKey", NewsCategory.Company, "StockCodeKey", stockCode));
                }
            }, 100);
        }
        else if (detailTab == StockDetailTab.Chart) {
            // Navigate to Chart
            AppServiceWrapper.getWrapperInstance().openChart(null, stockCode);
        }
        else if (detailTab == StockDetailTab.Info) {
            // Navigate to Info
            AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.CoInfo));
            // Info, Fund, Warrant and CBBC all open the CoInfo page and differ only in the
            // FinancialTab sent after the delay. Industry only switches page and passes no stock
            // code.
            AppContext.postOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    AppContext.getGlobalContext().sendBroadcast(
                            AppContext.createIntentWithStringExtra("CoInfoTabAction", "TabItemKey", FinancialTab.Profile, "StockCodeKey", stockCode));
                }
            }, 100);

        }
        else if (detailTab == StockDetailTab.Industry) {
            // Navigate to Industry
            AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.Industry));
        }
        else if (detailTab == StockDetailTab.Fund) {
            // Navigate to Fund
            AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.CoInfo));
            AppContext.postOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    AppContext.getGlobalContext().sendBroadcast(
                            AppContext.createIntentWithStringExtra("CoInfoTabAction", "TabItemKey", FinancialTab.Dividend, "StockCodeKey", stockCode));
                }
            }, 100);
        }
        else if (detailTab == StockDetailTab.Warrant) {
            // Navigate to Warrant
            AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.CoInfo));
            AppContext.postOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    AppContext.getGlobalContext().sendBroadcast(
                            AppContext.createIntentWithStringExtra("CoInfoTabAction", "TabItemKey", FinancialTab.RelatedWarrants, "StockCodeKey", stockCode));
                }
            }, 100);
        } else if (detailTab == StockDetailTab.CBBC) {
            // Navigate to CBBC
            AppContext.getGlobalContext().sendBroadcast(AppContext.createIntent("CenterTabAction", "TabItemKey", MarketInfoPage.CoInfo));
            AppContext.postOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    AppContext.getGlobalContext().sendBroadcast(
                            AppContext.createIntentWithStringExtra("CoInfoTabAction", "TabItemKey", FinancialTab.RelatedCBBCs, "StockCodeKey", stockCode));
                }
            }, 100);
        }
    }

    public static final class DisplayModes {
        /**
         * Only DEFAULT is named, and any other int passed to setDisplayMode selects the
         * alternative layout.
         */
        public static int DEFAULT = 0;
    }

}
