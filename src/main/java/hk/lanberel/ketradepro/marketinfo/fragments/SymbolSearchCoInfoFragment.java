/*
 * Company info screen with symbol search: tapping the search box opens a product search dialog,
 * and the chosen product's counter ID and name become the shown stock. Counter IDs can also be
 * pushed in through updateCounterId, which derives a display name from the ID itself. The name is
 * kept in stockName and written back to the header after a short delay whenever the screen becomes
 * visible again.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.marketinfo.config.MarketInfoConfig;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.xml.model.product_lite_response_product;

public class SymbolSearchCoInfoFragment extends CoInfoFragment implements ProductSearchDialog.ProductSearchCallback , View.OnClickListener, CounterSelectionListener{
    private String stockName;
    ProductSearchDialog searchDialog;

    @Override
    public void onVisible() {
        super.onVisible();

        String viewLog = "acme_coinfo_view : " + getStockCode();

        // Only runs once a name has been set; the name is written 300 ms later on the main thread,
        // after the base class's onVisible has run.
        if(stockName != null){
            AppContext.postOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    getNameTextView().setText(stockName);
                }


            },300L);
        }
    }

    @Override
    public String getCounterID(){
        return getStockCode();
    }

    /**
     * Each call creates and shows a new search dialog and registers this fragment for its
     * selection callback.
     */
    void updateHeader(){
        searchDialog = ProductSearchDialog.newInstance("");
        searchDialog.show(getFragmentManager(),"target");
        searchDialog.setCallback(SymbolSearchCoInfoFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phillip_co_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Tap handling on the search box is installed only when auto-complete search is enabled in
        // the config.
        if (MarketInfoConfig.getInstance().getAutoCompleteSearch()) {
            getSearchEditText().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        // On finger up the box requests and then clears focus before the dialog
                        // opens; returning true consumes every touch event, so the box's own touch
                        // handling never runs.
                        case MotionEvent.ACTION_UP:
                            v.requestFocus();
                            v.clearFocus();
                            updateHeader();
                            break;
                    }
                    return true;
                }
            });
        }

    }

    @Override
    public void onProductSelected(final product_lite_response_product product) {
        AppContext.postOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                getNameTextView().setText(product.name);
                stockName = product.name;
            }
        },300L);
        // The stock code is set at once, while the name reaches the header 300 ms later.
        setStockCode(product.counter_id);
    }

    @Override
    public void updateCounterId(String counterId) {
        String old_counter = getCounterID();
        String counterLog = "ACME_counter updateCounterID : " + counterId;
        // Does nothing when the ID matches the current one or is null.
        if(old_counter == null || ! old_counter.equals(counterId)){

            if (counterId != null){
                String counterIdentifier = "";
                try {
                    // last path segment without its extension
                    String[] counter =  counterId.split("/");
                    // E.g. "a/b/0005.HK" gives "0005"; an ID such as "/" throws inside the try,
                    // leaving the name empty.
                    counterIdentifier = counter[counter.length - 1].split("\\.")[0];
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                stockName = counterIdentifier;
                getNameTextView().setText(stockName);
                setStockCode(counterId);
            }
        }
    }
}
