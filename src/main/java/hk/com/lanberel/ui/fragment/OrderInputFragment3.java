/*
 * Order entry screen with plain quantity and price steppers and no streaming callbacks of its own.
 * New models get t1_session "N", and the default validity list includes GTC. After the base layout
 * is inflated, the user setting decides whether the condition button panel or the stop-loss
 * trigger fields are shown. Each stepper reads the model value, steps it by one, copies the other
 * field's current text into the model so unsaved edits survive, and redraws through
 * refreshOrderInput.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.OrderHelper.OrderValidity;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.xml.model.ListFilter;
import hk.com.lanberel.xml.model.OrderInputOrderModel;

public class OrderInputFragment3 extends QuoteOrderInputFragment {

    Button qtyPlusButton = null;
    Button qtyMinusButton = null;
    Button pricePlusButton = null;
    Button priceMinusButton = null;

    /**
     * Rounds to the nearest multiple of tickSize. For example, 12.34 with a tick of 0.5 gives
     * round(24.68) = 25, which is 12.5.
     */
    public double roundToTick(double value, double tickSize) {
        return Math.round(value / tickSize) * tickSize;
    }

    @Override
    public OrderInputOrderModel getDefault() {

        OrderInputOrderModel model = super.getDefault();
        model.t1_session = "N";

        return model;
    }

    @Override
    public OrderValidity[] getDefaultOrderValidity() {
        // The default validity list includes GTC.
        return OrderValidity.getDefaultWithGTC();
    }

    @Override
    public ListFilter.ListFilterInterface getOrderValidityFilter() {
        return new ListFilter.ListFilterInterface() {
            @Override
            public boolean shouldFilter(Object object) {
                OrderValidity orderValidity = (OrderValidity) object;
                // Returns true only for the GTD and GTW validity codes.
                return ("GTD".equals(orderValidity.code) || "GTW".equals(orderValidity.code));
            }
        };
    }

    @Override
    public int getOrderInputMainResourceID() {
        return R.layout.view_orderinput_main_3;
    }

    @Override
    public int getOrderInputConditionOrder() {
        return R.layout.view_orderinput_condition_2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppSettings Settings = AppSettings.getInstance();
        // The condition trade setting is stored before the base layout is inflated.
        Settings.setConditionTradeSetting(20);

        View view = super.onCreateView(inflater, container, savedInstanceState);

        qtyPlusButton = (Button) view.findViewById(R.id.qtyPlusButton);
        qtyMinusButton = (Button) view.findViewById(R.id.qtyMinusButton);
        pricePlusButton = (Button) view.findViewById(R.id.pricePlusButton);
        priceMinusButton = (Button) view.findViewById(R.id.priceMinusButton);

        // If reading the user setting throws, the trace is printed and each panel keeps its
        // inflated visibility.
        try {
            // With futures condition support, the button panel replaces the three stop-loss
            // trigger views. Without it, the trigger views are shown instead.
            if (SessionManager.getInstance().getUserSetting().FUTURES_CONDITION_ORDER_SUPPORT()) {
                view.findViewById(R.id.conditionPanelButtonPanel).setVisibility(View.VISIBLE);
                view.findViewById(R.id.slTriggerPriceEnableCheckBox).setVisibility(View.GONE);
                view.findViewById(R.id.slTriggerPriceTextView).setVisibility(View.GONE);
                view.findViewById(R.id.slTriggerPriceEditText).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.conditionPanelButtonPanel).setVisibility(View.GONE);
                view.findViewById(R.id.slTriggerPriceEnableCheckBox).setVisibility(View.VISIBLE);
                view.findViewById(R.id.slTriggerPriceTextView).setVisibility(View.VISIBLE);
                view.findViewById(R.id.slTriggerPriceEditText).setVisibility(View.VISIBLE);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        if (qtyPlusButton != null) {
            qtyPlusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty quantity counts as 0 and commas are stripped, so "1,200" becomes
                    // "1201.0".
                    String qty = orderInputModel.qty;
                    if (qty.isEmpty()) qty = "0";
                    Double ordQty = Double.parseDouble(qty.replace(",", "")) + 1;
                    orderInputModel.qty = ordQty.toString();

                    // The price is copied from its field so a typed but unsaved price is not lost
                    // on redraw.
                    orderInputModel.price = priceEditText.getText().toString();
                    refreshOrderInput();
                }
            });
        }

        if (qtyMinusButton != null) {
            qtyMinusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String qty = orderInputModel.qty;
                    if (qty.isEmpty()) qty = "0";
                    Double ordQty = Double.parseDouble(qty.replace(",", "")) - 1;
                    // Results below zero are clamped, so "0" stays "0".
                    if (ordQty < 0)
                        orderInputModel.qty = "0";
                    else
                        orderInputModel.qty = ordQty.toString();
                    orderInputModel.price = priceEditText.getText().toString();
                    refreshOrderInput();
                }
            });
        }

        if (pricePlusButton != null) {
            pricePlusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String price = orderInputModel.price;
                    if (price.isEmpty()) price = "0";
                    // In decimal mode, the price is stepped by 1, clamped at 0, rounded to a whole
                    // unit, and formatted with three decimals: "12.4" becomes 13.4, which rounds
                    // to 13. Integer mode needs whole-number text, and "12.5" throws an uncaught
                    // NumberFormatException.
                    if (ExtendedApplication.decimalPriceMode) {
                        double ordPrice = CommonUtils.parseDoubleSafe(price) + 1;
                        if (ordPrice < 0.0) {
                            ordPrice = 0.0;
                        }
                        double ordRoundedPrice = roundToTick(ordPrice, 1D);

                        orderInputModel.price = CommonUtils.formatThreeDecimals(ordRoundedPrice);
                    } else {
                        Integer ordPrice = Integer.parseInt(price.replace(",", "")) + 1;
                        orderInputModel.price = ordPrice.toString();
                    }
                    // The quantity is copied from its field so a typed but unsaved quantity
                    // survives the redraw.
                    orderInputModel.qty = qtyEditText.getText().toString();
                    refreshOrderInput();
                }
            });
        }

        if (priceMinusButton != null) {
            priceMinusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String price = orderInputModel.price;
                    if (price.isEmpty()) price = "0";
                    if (ExtendedApplication.decimalPriceMode) {
                        // The decimal path clamps at zero, so "0.6" minus 1 gives -0.4, which is
                        // stored as 0.
                        double ordPrice = CommonUtils.parseDoubleSafe(price) - 1;
                        if (ordPrice < 0.0) {
                            ordPrice = 0.0;
                        }
                        double ordRoundedPrice = roundToTick(ordPrice, 1);
                        orderInputModel.price = CommonUtils.formatThreeDecimals(ordRoundedPrice);
                    }else{
                        // The integer path steps the parsed whole number down by one and stores it
                        // as plain text.
                        Integer ordPrice = Integer.parseInt(price.replace(",", "")) - 1;
                        orderInputModel.price = ordPrice.toString();
                    }
                    orderInputModel.qty = qtyEditText.getText().toString();

                    refreshOrderInput();
                }
            });
        }

        return view;
    }

    @Override
    public OrderInputOrderModel createModelForExchange(String exchangeCode) {
        OrderInputOrderModel model = super.createModelForExchange(exchangeCode);
        model.t1_session = "N";
        return model;
    }
}
