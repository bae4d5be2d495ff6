/*
 * Shows a live price screen for one exchange and product pair. onResume takes the codes from the
 * ProductInfo singleton when the intent says it came from search. It then registers this activity
 * as the price callback and queues a price subscription for that pair. onQuotesReceived keeps only
 * quote maps for that pair, fills the price, change and six market-value fields, and writes name,
 * lot size and formatted price back into ProductInfo. Four tab buttons go through showTab and
 * highlightTab: the time tab shows a fixed ten-row order table, while the other three swap a new
 * fragment into the companyFragment container.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.AlternatePriceCache;
import hk.com.lanberel.api.PriceStreamingCallback;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.fragment.CoInfoDividendsFragment;
import hk.com.lanberel.ui.fragment.DropdownInfoFragment;
import hk.com.lanberel.ui.fragment.StockInfoFragment;
import hk.com.lanberel.ui.list.CNTradeTableAdapter;
import hk.com.lanberel.ui.list.CNTradeTableCompanyAdapter;
import hk.com.lanberel.ui.list.CNTradeTableDividendAdapter;
import hk.com.lanberel.ui.list.CNTradeTableNewsAdapter;
import hk.com.lanberel.ui.list.MarketCertificateAdapter;
import hk.com.lanberel.ui.list.MarketFinanceAdapter;
import hk.com.lanberel.ui.product.ProductInfo;
import hk.com.lanberel.ui.product.news.NewsFragment;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.CNTradeTableModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements PriceStreamingCallback so that both the streaming manager and the alternate price
 * cache can send quote maps to onQuotesReceived once onResume registers this activity with them.
 */
public class CNMarketDetailActivity extends BeforeLoginMainActivity implements PriceStreamingCallback {

    /* Reception Ui */
    private TextView priceText;
    /**
     * Shows the absolute and percent change against the previous price, and is rewritten on each
     * matching quote.
     */
    private TextView changeText;
    /**
     * Six market-value fields, declared in pairs 1/4, 2/5 and 3/6. onQuotesReceived fills them
     * from reserved keys 5, 6, 4, 3, 7 and 8 in that order, so field 5 shows the same value used
     * as the previous price in the change calculation.
     */
    private TextView marketValueText1;
    private TextView marketValueText4;
    private TextView marketValueText2;
    private TextView marketValueText5;
    private TextView marketValueText3;
    private TextView marketValueText6;

    private ImageView timeImage;
    private ListView containerView;
    private ListView timeListView;
    private Button showDownButton;
    private Button timeButton;
    private Button klineButton;
    private Button f10Button;
    private Button informationButton;
    private Button tradeButton;
    private RelativeLayout addToFavouriteButton;
    private FrameLayout dropDownLayout;
    private FrameLayout companyFragmentLayout;

    /* Member Data Structure */
    private CNTradeTableNewsAdapter priceDetailPanel;
    /**
     * Adapter behind timeListView; loadTradeTable hands it a newly built list each time the time
     * tab is shown.
     */
    private CNTradeTableAdapter tradeAdapter;
    private CNTradeTableCompanyAdapter timeAdapter;

    private CNTradeTableDividendAdapter timeDataLoader;

    private MarketFinanceAdapter quoteLoader;
    private MarketCertificateAdapter tradeLoader;

    /**
     * Rebuilt from scratch by each loadTradeTable call, so rows never pile up across tab switches.
     */
    private ArrayList<CNTradeTableModel> tradeModels;

    /**
     * productCode and exchangeCode name the pair this screen follows. onResume fills them from
     * ProductInfo only when the intent carries fromSearch set to true. Every quote match, fragment
     * argument, trade action and watchlist action uses them.
     */
    private String productCode;
    /**
     * productName and lotSize stay null until the first matching quote arrives in
     * onQuotesReceived.
     */
    private String productName;
    private String exchangeCode;
    private String lotSize;
    private LinearLayout infoTitleLayout;
    private LinearLayout financeListLayout;

    /**
     * Replaced by a new DropdownInfoFragment on each expand; collapsing only hides its container.
     */
    private ExtendedFragment dropDownFragment;
    /**
     * The k-line and F10 fragments are recreated on every switch to their tab, so each visit
     * starts with the current code and name as arguments.
     */
    private StockInfoFragment klineFragment;
    private CoInfoDividendsFragment f10Fragment;
    private NewsFragment companyInfoFragment;

    /* Logic Data structure */
    private boolean dropDownExpanded = false;


    /**
     * Builds ten rows for the time tab and binds them to timeListView through tradeAdapter. The
     * five "S" rows are priced 60.500 down to 60.100, followed by five "B" rows priced 59.800 down
     * to 59.400. It needs both timeListView and tradeAdapter to be set before it runs.
     */
    private void loadTradeTable(){

        tradeModels = new ArrayList<>();

        tradeModels.add(new CNTradeTableModel("賣五:", "60.500", "100.1K", "(100)", "S"));
        tradeModels.add(new CNTradeTableModel("賣四:", "60.400", "10.1K", "(100)", "S"));
        tradeModels.add(new CNTradeTableModel("賣三:", "60.300", "1.1K", "(100)", "S"));
        tradeModels.add(new CNTradeTableModel("賣二:", "60.200", "100.1K", "(100)", "S"));
        tradeModels.add(new CNTradeTableModel("賣一:", "60.100", "100.1K", "(100)", "S"));
        tradeModels.add(new CNTradeTableModel("買一:", "59.800", "100.1K", "(100)", "B"));
        tradeModels.add(new CNTradeTableModel("買二:", "59.700", "100.1K", "(100)", "B"));
        tradeModels.add(new CNTradeTableModel("買三:", "59.600", "100.1K", "(100)", "B"));
        tradeModels.add(new CNTradeTableModel("買四:", "59.500", "100.1K", "(100)", "B"));
        tradeModels.add(new CNTradeTableModel("買五:", "59.400", "100.1K", "(100)", "B"));

        tradeAdapter.setDataObject(tradeModels);

        timeListView.setAdapter(tradeAdapter);
        // Both calls are made so that no divider line and no gap appear between rows.
        timeListView.setDivider(null);
        timeListView.setDividerHeight(0);
    }

    /**
     * Public factory, so a subclass can supply its own table adapter; onCreate calls it only while
     * the field is still null.
     */
    public CNTradeTableAdapter createTradeAdapter(){
        return new CNTradeTableAdapter();
    }

    /**
     * Overridable factory for the company adapter, used by onCreate only when the field is null.
     */
    public CNTradeTableCompanyAdapter createTimeAdapter(){
        return new CNTradeTableCompanyAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each adapter is built through its factory only if the field is still null, so a value
        // already present is kept.
        if(tradeAdapter  == null)
            tradeAdapter  = createTradeAdapter();
        if(timeAdapter == null)
            timeAdapter = createTimeAdapter();
        if(timeDataLoader == null)
            timeDataLoader = createTimeLoader();
        if(priceDetailPanel == null)
            priceDetailPanel = createPriceDetailPanel();
        if (quoteLoader == null)
            quoteLoader = createQuoteLoader();
        if (tradeLoader == null) {
            tradeLoader = createTradeLoader();
            createTradeLoader();
        }

        if(companyInfoFragment == null){
            companyInfoFragment = new NewsFragment();
            Bundle arguments_info = new Bundle();
            companyInfoFragment.setArguments(arguments_info);

        }

        // The fields found here are used later by the quote callback, the tab switching and the
        // click handlers.
        priceText = (TextView) findViewById(R.id.textView40);
        changeText = (TextView) findViewById(R.id.textView43);

        marketValueText1 = (TextView) findViewById(R.id.marketValue1);
        marketValueText4 = (TextView) findViewById(R.id.marketValue4);
        marketValueText2 = (TextView) findViewById(R.id.marketValue2);
        marketValueText5 = (TextView) findViewById(R.id.marketValue5);
        marketValueText3 = (TextView) findViewById(R.id.marketValue3);
        marketValueText6 = (TextView) findViewById(R.id.marketValue6);

        infoTitleLayout = (LinearLayout) findViewById(R.id.infoTitleLayout);
        financeListLayout = (LinearLayout) findViewById(R.id.financeListLayout);

        ListView priceDetailLeftText = (ListView) findViewById(R.id.detailListLeft);
        ListView priceDetailRightText = (ListView) findViewById(R.id.detailListRight);

        timeListView = (ListView) findViewById(R.id.timeListView);

        timeImage = (ImageView) findViewById(R.id.timeImage);

        containerView = (ListView) findViewById(R.id.containerView);

        timeButton = (Button) findViewById(R.id.timeButton);
        klineButton = (Button) findViewById(R.id.klineButton);

        f10Button = (Button) findViewById(R.id.f10Button);
        informationButton = (Button) findViewById(R.id.informationButton);

        showDownButton = (Button) findViewById(R.id.showDownButton);
        dropDownLayout = (FrameLayout) findViewById(R.id.dropDownLayout);
        companyFragmentLayout = (FrameLayout) findViewById(R.id.companyFragment);

        tradeButton = (Button) findViewById(R.id.tradeButton);
        addToFavouriteButton = (RelativeLayout) findViewById(R.id.addToFavouriteButton);

        // Time is the starting tab, so the order table is loaded and tab 0 highlighted before any
        // click. loadTradeTable needs timeListView, which is looked up just above.
        loadTradeTable();

        highlightTab(0,timeButton,klineButton,f10Button,informationButton);

        // Time tab button pressed
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time tab uses views in this activity, so the fragment container is hidden.
                // The other three tabs show it before swapping in their fragment.
                companyFragmentLayout.setVisibility(View.GONE);
                showTab("time");
                highlightTab(0,timeButton,klineButton,f10Button,informationButton);
            }
        });

        // k-line buttom pressed.
        klineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companyFragmentLayout.setVisibility(View.VISIBLE);
                showTab("kline");
                highlightTab(1,timeButton,klineButton,f10Button,informationButton);
            }
        });

        // F10 buttom pressed
        f10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companyFragmentLayout.setVisibility(View.VISIBLE);
                showTab("f10");
                highlightTab(2,timeButton,klineButton,f10Button,informationButton);
            }
        });

        // information buttom pressed
        informationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companyFragmentLayout.setVisibility(View.VISIBLE);
                showTab("info");
                highlightTab(3,timeButton,klineButton,f10Button,informationButton);
            }
        });

        // show more info button pressed
        showDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dropDownExpanded records the toggle state; each click flips it together with the
                // layout visibility and the button text.
                if (dropDownExpanded == true){
                    // Click on drop down button, clicity hide and set up button
                    dropDownLayout.setVisibility(View.GONE);
                    showDownButton.setText(getResources().getString(R.string.CN_market_dashboard_extend_down));
                    dropDownExpanded = false;
                }
                else {
                    dropDownLayout.setVisibility(View.VISIBLE);
                    //fulfill the fragment with new product code  and show its
                    dropDownFragment = new DropdownInfoFragment();
                    // The arguments carry the codes as they are at click time. A later product
                    // change shows in the drop-down only after collapsing and expanding again.
                    Bundle arguments = new Bundle();
                    arguments.putString("product_code", productCode);
                    arguments.putString("exchange_code",exchangeCode);
                    dropDownFragment.setArguments(arguments);
                    ((DropdownInfoFragment) dropDownFragment).setFragmentLiveCycle(true);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // replace removes any fragment already in dropDownLayout, so repeated expands
                    // don't stack fragments.
                    transaction.replace(R.id.dropDownLayout, dropDownFragment);
                    transaction.commit();
                    showDownButton.setText(getResources().getString(R.string.CN_market_dashboard_extend_up));
                    dropDownExpanded = true;


                }
            }
        });


        // Open trade screen, in case of this is China market, switch to China trade tab.
        tradeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // "initTab" receives the index from exchangeTabIndex, which is -1 for any exchange
                // other than SHA, HKEX or US. A null exchangeCode also gives -1, since a switch
                // on a null string throws.
                Intent i = new Intent(CNMarketDetailActivity.this, CNTradeDetailActivity.class);
                // The trade screen opens with a back button and no drawer button, and is flagged
                // as coming from this detail view.
                i.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
                i.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
                i.putExtra("initTab", exchangeCode == null ? -1 : exchangeTabIndex(exchangeCode));
                i.putExtra("fromDetail", true);
                startActivity(i);
            }
        });


        addToFavouriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adds the current pair to the watchlist; the other three arguments are passed as
                // null.
                AppServiceWrapper.getWrapperInstance().addToWatchlist(null, exchangeCode, productCode, null, null);
            }
        });

    }

    /**
     * Runs on every return to the screen, so each resume sets this activity as callback again and
     * re-queues the subscription for the current pair.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //所選加載
        Bundle extras = getIntent().getExtras();
        // When fromSearch is absent, getBoolean returns false and the codes keep their earlier
        // values.
        boolean data = extras.getBoolean("fromSearch");
        if(data)
        {
            productCode = ProductInfo.getInstance().getProduct_code();
            exchangeCode = ProductInfo.getInstance().getExchange_code();
        }
        // The header shows the product code, which is still null if no code has been set yet.
        getActionBarFragment().setheaderLogoTextViewStr(productCode);
        PriceStreamingManager.getInstance().setCallback(this);
        AlternatePriceCache.getInstance().setCallback(this);

        {
            ArrayList<TradeRequestSender.ExchangeProductPair> exchangeProductPairs = new ArrayList<>();
            exchangeProductPairs.add(new TradeRequestSender.ExchangeProductPair(exchangeCode, productCode));
            // Queues a price registration for just this one pair. Its quotes come back through
            // onQuotesReceived, which matches on both codes.
            TradeRequestSender.getInstance().queuePriceRegisterForExchangeProducts(exchangeProductPairs, false);
        }
    }

    /**
     * Overridable factory for the dividend adapter, called by onCreate while the field is null.
     */
    public CNTradeTableDividendAdapter createTimeLoader(){
        return new CNTradeTableDividendAdapter();
    }

    /**
     * Overridable factory for the news adapter, called by onCreate while the field is null.
     */
    public CNTradeTableNewsAdapter createPriceDetailPanel(){
        return new CNTradeTableNewsAdapter();
    }


    public MarketFinanceAdapter createQuoteLoader() {
        return new MarketFinanceAdapter();
    }

    public MarketCertificateAdapter createTradeLoader() {
        return new MarketCertificateAdapter();
    }

    /**
     * Maps a tab name to an index from 0 to 3 and switches views to match. An unknown name leaves
     * the index at -1, which matches no case, so nothing changes. Cases 1 to 3 each commit a fresh
     * fragment into companyFragment, replacing whatever tab fragment was there.
     */
    private void showTab(String type){
        int index = -1;

        switch (type) {
            case "time": index = 0; break;
            case "kline": index = 1; break;
            case "f10": index = 2; break;
            case "info": index = 3; break;
        }

        switch (index){
            case 0:
                containerView.setVisibility(View.GONE);
                timeImage.setVisibility(View.VISIBLE);
                timeListView.setVisibility(View.VISIBLE);
                infoTitleLayout.setVisibility(View.GONE);
                financeListLayout.setVisibility(View.GONE);
                // Going back to the time tab rebuilds the ten rows.
                loadTradeTable();
                break;
            case 1:
                containerView.setVisibility(View.VISIBLE);
                timeImage.setVisibility(View.GONE);
                timeListView.setVisibility(View.GONE);
                infoTitleLayout.setVisibility(View.GONE);
                financeListLayout.setVisibility(View.GONE);

                ArrayList<Double> item = new ArrayList<>();
                ArrayList<Double> volume_null = new ArrayList<>();
                Bundle arguments = new Bundle();

                // Two bundles are set on this fragment. The one with stockcode and stockname is
                // set last, before commit, so it is the one the fragment receives. stockname is
                // null if no quote has arrived yet.
                klineFragment = new StockInfoFragment();
                Bundle arguments1 = new Bundle();
                klineFragment.setArguments(arguments1);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.companyFragment, klineFragment);
                arguments.putString("stockcode", productCode);
                arguments.putString("stockname", productName);
                klineFragment.setArguments(arguments);
                transaction.commit();
                break;

            case 2:
                containerView.setVisibility(View.VISIBLE);
                timeImage.setVisibility(View.GONE);
                timeListView.setVisibility(View.GONE);
                infoTitleLayout.setVisibility(View.GONE);
                financeListLayout.setVisibility(View.GONE);

                Bundle arguments3 = new Bundle();
                // As with the k-line tab, the bundle carrying code and name is set last and
                // replaces the empty one.
                f10Fragment = new CoInfoDividendsFragment();
                Bundle arguments2 = new Bundle();
                f10Fragment.setArguments(arguments2);
                FragmentManager fragmentManager2 = getFragmentManager();
                FragmentTransaction transaction2 = fragmentManager2.beginTransaction();
                transaction2.replace(R.id.companyFragment, f10Fragment);
                arguments3.putString("stockcode", productCode);
                arguments3.putString("stockname", productName);
                f10Fragment.setArguments(arguments3);
                transaction2.commit();
                break;

            case 3:
                containerView.setVisibility(View.VISIBLE);
                timeImage.setVisibility(View.GONE);
                timeListView.setVisibility(View.GONE);
                infoTitleLayout.setVisibility(View.GONE);
                financeListLayout.setVisibility(View.GONE);

                ArrayList<Double> item2 = new ArrayList<>();
                ArrayList<Double> volume_null2 = new ArrayList<>();
                FragmentManager fragmentManager1 = getFragmentManager();
                FragmentTransaction transaction1 = fragmentManager1.beginTransaction();
                // The info tab commits a new NewsFragment from newInstance; no code or name is
                // passed to it here.
                transaction1.replace(R.id.companyFragment, NewsFragment.newInstance());
                transaction1.commit();
                break;
        }
    }

    /**
     * Matching is exact and case-sensitive, so "sha" or "HK" both give -1.
     */
    private int exchangeTabIndex(String exchange) {
        switch (exchange) {
            case "SHA": return 0;
            case "HKEX": return 1;
            case "US": return 2;
            default: return -1;
        }
    }
    /**
     * Paints all four buttons in the inactive colours first, then the chosen one in the active
     * colours, so exactly one tab looks selected. For example, index 2 leaves time, k-line and
     * info inactive and paints F10 active. Any index outside 0 to 3 falls into default and
     * highlights the time tab. The colours are read from the theme of
     * ExtendedApplication.getCurrentActivity().
     */
    private void highlightTab(int index,Button timeButton, Button klineButton, Button f10Button, Button informationButton){
        timeButton.setBackgroundColor(UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_buttontab_inactive_color));
        timeButton.setTextColor(UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_buttontab_title_color));
        klineButton.setBackgroundColor(UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_buttontab_inactive_color));
        klineButton.setTextColor(UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_buttontab_title_color));
        f10Button.setBackgroundColor(UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_buttontab_inactive_color));
        f10Button.setTextColor(UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_buttontab_title_color));
        informationButton.setBackgroundColor(UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_buttontab_inactive_color));
        informationButton.setTextColor(UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_buttontab_title_color));
        switch(index) {
            case 0:
            default:
                timeButton.setBackgroundColor(UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_infotab_bg_color));
                timeButton.setTextColor(UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_buttontab_active_color));
                break;
            case 1:
                klineButton.setBackgroundColor(UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_infotab_bg_color));
                klineButton.setTextColor(UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_buttontab_active_color));
                break;
            case 2:
                f10Button.setBackgroundColor(UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_infotab_bg_color));
                f10Button.setTextColor(UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_buttontab_active_color));
                break;
            case 3:
                informationButton.setBackgroundColor(UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_infotab_bg_color));
                informationButton.setTextColor(UiHelper.getThemeColor(ExtendedApplication.getCurrentActivity(), R.attr.cn_market_buttontab_active_color));
                break;
        }
    }
    @Override
    protected Fragment createFragment(int position) {
        return null;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_cn_market_overview;
    }


    @Override
    protected void beforeGoToPage(int position) {
        super.beforeGoToPage(position);
    }

    /**
     * After the base page change, the footer shows the disclaimer string and is made visible, on
     * every page change.
     */
    @Override
    protected void afterGoToPage(int position) {
        super.afterGoToPage(position);
        getFooterBarFragment().setText(R.string.disclaimer_providedby_lanberel);
        getFooterBarFragment().setVisible(true);
    }

    /**
     * Quotes for any pair may arrive here. Only a map whose exchange and product codes both equal
     * this screen's pair updates the views. Both code entries must be present, because equals is
     * called on them.
     */
    @Override
    public void onQuotesReceived(HashMap<Integer, String> quotesMap) {

        String quotes_exchange_code = quotesMap.get(PriceStreamingManager.EXCHANGE_KEY);
        String quotes_product_code = quotesMap.get(PriceStreamingManager.PRODUCT_CODE_KEY);

        if (quotes_exchange_code.equals(exchangeCode) && quotes_product_code.equals(productCode)){
            String price = quotesMap.get(PriceStreamingManager.DEFAULT_TEXT_KEY);
            String yestPriceString = quotesMap.get(PriceStreamingManager.RESERVED_KEY_3);
            // The change is the price minus the previous price from reserved key 3, and the
            // percent is that change divided by the previous price, times 100. For example, price
            // 60.10 and previous 59.00 give a change of 1.10 and a percent of 1.864..., shown as
            // "(+1.10)(+1.86%)". Both strings must parse as doubles or parseDouble throws. A
            // previous price of 0 makes the percent Infinity or NaN.
            double changeNum = Double.parseDouble(price) - Double.parseDouble(yestPriceString);
            double changePercent = changeNum / Double.parseDouble(yestPriceString) * 100.0;
            // Only positive changes get an explicit plus sign. Negative values carry their own
            // minus, and zero prints as "(0.00)(0.00%)".
            if(changeNum > 0 )
                changeText.setText(String.format("(+%.2f)(+%.2f%%)", changeNum,changePercent));
            else
                changeText.setText(String.format("(%.2f)(%.2f%%)", changeNum,changePercent));

            CommonUtils.formatStringThree(quotesMap.get(PriceStreamingManager.DEFAULT_TEXT_KEY));
            // The price text goes through formatStringThree, the same form that is later stored as
            // the product nominal.
            priceText.setText(CommonUtils.formatStringThree(quotesMap.get(PriceStreamingManager.DEFAULT_TEXT_KEY)));
            marketValueText1.setText(quotesMap.get(PriceStreamingManager.RESERVED_KEY_5));
            marketValueText4.setText(quotesMap.get(PriceStreamingManager.RESERVED_KEY_6));
            marketValueText2.setText(quotesMap.get(PriceStreamingManager.RESERVED_KEY_4));
            marketValueText5.setText(quotesMap.get(PriceStreamingManager.RESERVED_KEY_3));
            marketValueText3.setText(quotesMap.get(PriceStreamingManager.RESERVED_KEY_7));
            marketValueText6.setText(quotesMap.get(PriceStreamingManager.RESERVED_KEY_8));

            // Name and lot size are kept both here and in the ProductInfo singleton, which
            // onResume also reads codes from. The k-line and F10 tabs pass productName to their
            // fragments the next time they are opened.
            productName = quotesMap.get(PriceStreamingManager.DESCRIPTION_KEY);
            lotSize = quotesMap.get(PriceStreamingManager.LEVEL_KEY);


            ProductInfo.getInstance().setLot_size(lotSize);
            ProductInfo.getInstance().setProduct_nominal(CommonUtils.formatStringThree(quotesMap.get(PriceStreamingManager.DEFAULT_TEXT_KEY)));
            ProductInfo.getInstance().setProduct_name(productName);
        }
    }

    @Override
    public void onRequestStatus(ProtocolMessage message, int requestId, int status) {

    }
}
