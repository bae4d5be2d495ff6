/*
 * Supplies the rows of an order list to an Android list view. getView inflates a row, or reuses a
 * recycled one, and keeps its subviews in a CellHolder stored as the row's tag. It blanks the
 * labels with clearTexts, then fills them through bindHolder and fillViews. Next it sets the
 * enabled state and opacity of the edit and cancel buttons from OrderHelper. Finally it attaches
 * click listeners that read the order and index from view tags at click time and pass them to the
 * ActionHandler with a numeric action code. Static flags on ExtendedApplication choose between
 * label formats. The layout id is read only when a row is inflated, so it must be set before the
 * list first asks for views.
 */
package hk.com.lanberel.ui.list;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ActionHandler;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.PrefsHolder;
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.xml.model.order_response_order;

import java.util.ArrayList;

public class OrderHistoryAdapter extends BaseAdapter {

    /**
     * Caches one row's subviews so a recycled row skips findViewById. It also holds the order and
     * position bound last. A field stays null when the inflated layout has no view with that id.
     */
    public static class CellHolder {
        /**
         * Replaced on every bind before fillViews runs. The row click listener reads it at click
         * time.
         */
        public order_response_order order;
        /**
         * Index into the adapter's list at the last bind. The row click listener forwards it as
         * the action index.
         */
        public int                  position    = 0;
        public TextView             codeLabel, statusLabel, subtitleLabel, qtyPriceLabel, filledLabel, productNameLabel,
                typeLabel, validityLabel, orderNoLabel, timeLabel, avgPriceLabel, holdReleaseLabel,
                t1Label, unfilledLabel, contractSizeLabel;
        public ImageView            conditionIndicator;
        public ImageButton          editButton, cancelButton, expandCollapseButton, releaseButton;
        public View                 bottomLayout;
        public ViewGroup            topLayout;

        /**
         * Blanks every label and re-enables the three action buttons. Each view has its own null
         * check, so layouts that lack some views still work. Without this, a recycled row would
         * keep the previous order's text wherever fillViews leaves a label untouched. For example,
         * the validity label is not set when an order has an expiry date and a validity other than
         * GTD or GTW. It does not reset any visibility.
         */
        public void clearTexts() {
            if (codeLabel != null) codeLabel.setText("");
            if (statusLabel != null) statusLabel.setText("");
            if (productNameLabel != null) productNameLabel.setText("");
            if (subtitleLabel != null) subtitleLabel.setText("");
            if(contractSizeLabel != null)contractSizeLabel.setText("");
            if (qtyPriceLabel != null) qtyPriceLabel.setText("");
            if (filledLabel != null) filledLabel.setText("");
            if (typeLabel != null) typeLabel.setText("");
            if (validityLabel != null) validityLabel.setText("");
            if (orderNoLabel != null) orderNoLabel.setText("");
            if (timeLabel != null) timeLabel.setText("");
            if (holdReleaseLabel != null) holdReleaseLabel.setText("");
            if (t1Label != null) t1Label.setText("");
            if (unfilledLabel != null) unfilledLabel.setText("");
            if (avgPriceLabel != null) avgPriceLabel.setText("");
            if (editButton != null) editButton.setEnabled(true);
            if (cancelButton != null) cancelButton.setEnabled(true);
            if (releaseButton != null) releaseButton.setEnabled(true);
        }

        /**
         * Writes one order into the labels. Apart from the optional views, labels are used here
         * without null checks. Any exception stops the fill part-way, and bindHolder catches it;
         * labels not reached keep the blank text from clearTexts.
         */
        public void fillViews() {
            order_response_order d = order;
            String side = null;
            // Only the exact value "B" gives the buy text; any other value gives the sell text. A
            // null bs_flag throws here, before any label is filled.
            if (d.bs_flag.equals("B")) {
                side = AppLanguage.getInstance().getStringRes(R.string.orderhistory_buy_text);
            } else {
                side = AppLanguage.getInstance().getStringRes(R.string.orderhistory_sell_text);
            }
            orderNoLabel.setText(String.format("%s %s", AppLanguage.getInstance()
                    .getStringRes(R.string.orderhistory_orderno_text), d.order_no));
            // showExchangeAndName takes priority over showProductDetails. In the first mode,
            // exchange "EX" and product "123" give "EX : 123", and product alone gives "123". With
            // both null the label stays blank. The last branch formats nulls through
            // String.format, which prints them as the word "null".
            if (ExtendedApplication.showExchangeAndName) {
                if (d.exchange_code != null && d.product_code != null) {
                    codeLabel.setText(String.format("%s : %s", d.exchange_code, d.product_code));
                } else if (d.product_code != null) {
                    codeLabel.setText(d.product_code);
                }
            } else if (ExtendedApplication.showProductDetails) {
                codeLabel.setText(String.format("%s %s", d.product_code, d.product_name));
            } else {
                codeLabel.setText(String.format("%s - %s", d.exchange_code, d.product_code));
            }

            // The localized names are used only when all three are present. Language code 3 picks
            // gb_name, code 2 picks big5_name, and any other code picks eng_name. Otherwise
            // product_name is used. If that is null as well, both labels stay blank. The subtitle
            // repeats the name after a "- " prefix.
            if (d.gb_name != null && d.big5_name != null && d.eng_name != null) {
                if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                    productNameLabel.setText(d.gb_name);
                    subtitleLabel.setText("- " + d.gb_name);
                } else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
                    productNameLabel.setText(d.big5_name);
                    subtitleLabel.setText("- " + d.big5_name);
                } else {
                    productNameLabel.setText(d.eng_name);
                    subtitleLabel.setText("- " + d.eng_name);
                }
            } else if (d.product_name != null) {
                productNameLabel.setText(d.product_name);
                subtitleLabel.setText("- " + d.product_name);
            }

            // Non-limit and limit orders differ only in how a missing price is detected. For
            // non-limit types, null, empty or "0" all drop the price. With side "Buy" and qty
            // "100" the label is then the side text plus the formatted quantity. With a price it
            // reads side, quantity, "@", currency, then the price passed to formatStringWithDigits
            // with 4. showExchangeAndName puts d.name in front in every case.
            if (!OrderHelper.getInstance().isLimitType(d.order_type)) {
                // non-limit order: a price of "0" counts as no price
                if (d.price == null || d.price.equals("") || d.price.equals("0")) {
                    if (ExtendedApplication.showExchangeAndName) {
                        qtyPriceLabel.setText(String
                                .format("%s %s %s", d.name, side, CommonUtils.formatStringThree(d.qty)));
                    } else {
                        qtyPriceLabel.setText(String.format("%s %s", side, CommonUtils.formatStringThree(d.qty)));
                    }
                } else {
                    if (ExtendedApplication.showExchangeAndName) {
                        qtyPriceLabel.setText(String.format("%s %s %s@%s%s", d.name, side,
                                CommonUtils.formatStringThree(d.qty), CommonUtils.formatStringThree(d.ccy),
                                CommonUtils.formatStringWithDigits(d.price, 4)));
                    } else {
                        qtyPriceLabel
                                .setText(String.format("%s %s@%s%s", side, CommonUtils.formatStringThree(d.qty),
                                        CommonUtils.formatStringThree(d.ccy),
                                        CommonUtils.formatStringWithDigits(d.price, 4)));
                    }
                }
            } else {
                // Limit orders treat only null or empty as no price, so a limit price of "0" is
                // still shown after "@".
                if (d.price == null || d.price.equals("")) {
                    if (ExtendedApplication.showExchangeAndName) {
                        qtyPriceLabel.setText(String
                                .format("%s %s %s", d.name, side, CommonUtils.formatStringThree(d.qty)));
                    } else {
                        qtyPriceLabel.setText(String.format("%s %s", side, CommonUtils.formatStringThree(d.qty)));
                    }
                } else {
                    if (ExtendedApplication.showExchangeAndName) {
                        qtyPriceLabel.setText(String.format("%s %s %s@%s%s", d.name, side,
                                CommonUtils.formatStringThree(d.qty), CommonUtils.formatStringThree(d.ccy),
                                CommonUtils.formatStringWithDigits(d.price, 4)));
                    } else {
                        qtyPriceLabel
                                .setText(String.format("%s %s@%s%s", side, CommonUtils.formatStringThree(d.qty),
                                        CommonUtils.formatStringThree(d.ccy),
                                        CommonUtils.formatStringWithDigits(d.price, 4)));
                    }
                }
            }

            // The filled count comes from exec_qty. It is formatted the same way as the quantity
            // above.
            filledLabel.setText(String.format("%s %s",
                    AppLanguage.getInstance().getStringRes(R.string.orderhistory_filled_text),
                    CommonUtils.formatStringThree(d.exec_qty)));
            typeLabel.setText(OrderHelper.getInstance().getOrderTypeTitle(d.order_type));

            // When both validity and expiry date are present, only GTD and GTW write the title
            // followed by the date. Any other validity leaves the label blank.
            if (d.order_validity != null && !d.order_validity.equals("") && d.order_expiry_date != null
                    && !d.order_expiry_date.equals("")) {

                if (d.order_validity.equals("GTD")) {
                    validityLabel.setText(String.format("%s %s", AppLanguage.getInstance()
                            .getStringRes(R.string.orderhistory_order_validity_gtd), d.order_expiry_date));
                } else if (d.order_validity.equals("GTW")) {
                    validityLabel.setText(String.format("%s %s", AppLanguage.getInstance()
                            .getStringRes(R.string.orderhistory_order_validity_gtw), d.order_expiry_date));
                }
            } else {
                // Without an expiry date, GTC, GTD and GTW show their title alone. Any other
                // non-empty code shows order_expiry_date instead.
                if (d.order_validity != null && !d.order_validity.equals("")) {
                    if (d.order_validity.equals("GTC")) {
                        validityLabel.setText(AppLanguage.getInstance().getStringRes(
                                R.string.orderhistory_order_validity_gtc));
                    } else if (d.order_validity.equals("GTD")) {
                        validityLabel.setText(AppLanguage.getInstance().getStringRes(
                                R.string.orderhistory_order_validity_gtd));
                    } else if (d.order_validity.equals("GTW")) {
                        validityLabel.setText(AppLanguage.getInstance().getStringRes(
                                R.string.orderhistory_order_validity_gtw));
                    } else {
                        validityLabel.setText(d.order_expiry_date);
                    }
                } else {
                    // xml lacks of validity date2 = today
                    validityLabel.setText(AppLanguage.getInstance().getStringRes(
                            R.string.orderhistory_order_validity_today));
                }
            }

            // Rendered with false first; the hold/release branch below replaces it with the true
            // variant. That branch must therefore stay after this line.
            statusLabel.setText(OrderHelper.getInstance().getStatusTitle(d.order_status, false));

            // order time is created time
            timeLabel.setText(String.format("%s %s",
                    AppLanguage.getInstance().getStringRes(R.string.orderhistory_order_time_text), d.create_time)
                    + "\n"
                    + String.format("%s %s", AppLanguage.getInstance()
                    .getStringRes(R.string.orderhistory_updated_text), d.updated_time));
            
            // In product-details mode the two-line created/updated text above is overwritten with
            // the updated time alone. This relies on running after the first setText.
            if (ExtendedApplication.showProductDetails) {
                timeLabel.setText(String.format("%s %s",
                        AppLanguage.getInstance().getStringRes(R.string.orderhistory_updated_text), d.updated_time));
            }

            // The contract size is shown only when the value exists, the label exists and product
            // details are enabled. Otherwise the label keeps the blank text from clearTexts.
            if(d.contract_size != null)
                if(contractSizeLabel != null && ExtendedApplication.showProductDetails){
                    contractSizeLabel.setText(String.format("%s %s", AppLanguage.getInstance()
                            .getStringRes(R.string.quoteprice_contractsize_title), d.contract_size));
            }

            // When a condition is present, the status is re-rendered with true and the label shows
            // the title followed by the condition. Visibilities are set on every bind, so a
            // recycled row does not keep the previous order's release button.
            if (d.hold_release_condition != null && !d.hold_release_condition.equals("")) {

                statusLabel.setText(OrderHelper.getInstance().getStatusTitle(d.order_status, true));
                holdReleaseLabel.setText(String.format("%s %s",
                        AppLanguage.getInstance().getStringRes(R.string.quoteprice_rc), d.hold_release_condition));

                // Only a HOLD condition on a NEW order shows the release button. HOLD with any
                // other status hides both views. Any other condition shows the indicator and hides
                // the button.
                if (d.hold_release_condition.equals("HOLD") && (d.order_status.equals("NEW"))) {
                    // show release button, hide condition image
                    if (conditionIndicator != null) {
                        conditionIndicator.setVisibility(View.INVISIBLE);
                    }

                    if (releaseButton != null) {
                        releaseButton.setVisibility(View.VISIBLE);
                    }
                } else if (d.hold_release_condition.equals("HOLD")) {
                    // hide release button and condition image
                    if (conditionIndicator != null) {
                        conditionIndicator.setVisibility(View.INVISIBLE);
                    }

                    if (releaseButton != null) {
                        releaseButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (conditionIndicator != null) {
                        conditionIndicator.setVisibility(View.VISIBLE);
                    }

                    if (releaseButton != null) {
                        releaseButton.setVisibility(View.INVISIBLE);
                    }
                }

            } else {
                // With no condition, the label shows the title alone and both the indicator and
                // the release button are hidden.
                conditionIndicator.setVisibility(View.INVISIBLE);
                if (releaseButton != null) {
                    releaseButton.setVisibility(View.INVISIBLE);
                }
                holdReleaseLabel.setText(String.format("%s", AppLanguage.getInstance().getStringRes(
                        R.string.quoteprice_rc)));
            }

            // The currency and the executed price are joined with no space between them. With a
            // null exec_price the label stays blank.
            if (avgPriceLabel != null && d.exec_price != null) {
                String formatedPrice = CommonUtils.formatStringThree(d.ccy)
                        + CommonUtils.formatStringThree(d.exec_price);
                String formatedAvg = String.format("%s %s", AppLanguage.getInstance().getStringRes(
                        R.string.orderhistory_avg_price), formatedPrice);
                avgPriceLabel.setText(formatedAvg);
            }
            // The label is hidden first and shown again only when the value is exactly "Y".
            if (d.t1_session != null) {
                if (t1Label != null) {
                    t1Label.setVisibility(View.INVISIBLE);
                    if (d.t1_session.equals("Y")){
                        t1Label.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The unfilled count comes from outstand_qty. It is formatted the same way as the
            // other quantities.
            if (unfilledLabel != null) {
                // unfilled
                unfilledLabel.setText(String.format("%s %s",
                        AppLanguage.getInstance().getStringRes(R.string.orderhistory_unfilled_text),
                        CommonUtils.formatStringThree(d.outstand_qty)));

            }
        }
    }

    /**
     * Receives every button and row action. While it is null, clicks do nothing.
     */
    private ActionHandler            callback        = null;
    /**
     * The list behind the adapter. setDataObject stores the caller's list reference. getCount
     * treats null as an empty list, and getView returns null for it.
     */
    private ArrayList<order_response_order> dataObject      = null;
    /**
     * Read only while a row is bound, so a change affects rows bound after it.
     */
    private boolean                  enableCellEvent = true;

    /**
     * Protected so that subclasses can pick another cell layout. It is read only when a row is
     * inflated.
     */
    protected int                    cellLayoutResourceId;

    /**
     * Starts with an empty list and the default cell layout, so getCount returns 0 until data is
     * set.
     */
    public OrderHistoryAdapter() {
        super();
        dataObject = new ArrayList<order_response_order>();
        cellLayoutResourceId = R.layout.cell_order_history;
    }

    /**
     * This and the next three getters fetch icons from ThemeManager by name on every bind and on
     * every expand click. Subclasses can override them to use other icons.
     */
    protected Drawable getMinusDrawable(){
        return ThemeManager.getInstance().getThemeDrawable("minus");
    }

    protected Drawable getPlusDrawable(){
        return ThemeManager.getInstance().getThemeDrawable("plus");
    }

    protected Drawable getDeleteDrawable(){
        return ThemeManager.getInstance().getThemeDrawable("cell_delete");
    }

    protected Drawable getCellUpdateDrawable(){
        return ThemeManager.getInstance().getThemeDrawable("cell_update");
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return dataObject == null ? 0 : dataObject.size();
    }

    public boolean getEnableCellEvent() {
        return enableCellEvent;
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds or null check, so an out-of-range position throws.
        return dataObject.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they follow the list order and not the orders themselves.
        return position;
    }

    /**
     * Catches any Throwable from fillViews, so one malformed order leaves its row part-filled
     * instead of stopping the list. It is protected so subclasses can change how a holder is
     * bound.
     */
    protected void bindHolder(CellHolder holder) {
        try {
            holder.fillViews();
        } catch (Throwable t) {

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = null;

        // A missing list or an out-of-range position gives no row.
        if (dataObject == null) return null;
        if (position >= dataObject.size()) return null;

        boolean holderSetContent = false;
        CellHolder holder = null;
        // A new row is inflated against the parent but not attached to it, because the list view
        // attaches the returned row itself. The holder is stored as the tag so later reuse can
        // find it.
        if (convertView == null) {
            holderSetContent = true;
            LayoutInflater inflater = PrefsHolder.getInstance().getLayoutInflater();
            row = inflater.inflate(cellLayoutResourceId, parent, false);
            holder = new CellHolder();
            row.setTag(holder);

            // the layout descriptions below are built but not used
            if (cellLayoutResourceId == R.layout.cell_sec_order_history) {
                new StringBuilder("order_history cell_sec_order_history : ").append(R.layout.cell_sec_order_history).toString();
            } else if (cellLayoutResourceId == R.layout.cell_order_history) {
                new StringBuilder("order_history cell_order_history : ").append(R.layout.cell_order_history).toString();
            } else {
                new StringBuilder("order_history cell_order_history : unknown : ").append(cellLayoutResourceId).append(" ").append(R.layout.cell_sec_order_history).toString();
            }

            // Each lookup returns null when the chosen layout has no such id. clearTexts tolerates
            // that; most of the code below does not check.
            holder.codeLabel = (TextView) row.findViewById(R.id.cellTextView1_1);
            holder.statusLabel = (TextView) row.findViewById(R.id.cellTextView1_2);
            holder.subtitleLabel = (TextView) row.findViewById(R.id.cellTextView1_4);
            holder.qtyPriceLabel = (TextView) row.findViewById(R.id.cellTextView2_1);
            holder.productNameLabel = (TextView) row.findViewById(R.id.cellTextView2_3);
            holder.filledLabel = (TextView) row.findViewById(R.id.cellTextView1_2_below);
            holder.typeLabel = (TextView) row.findViewById(R.id.cellTextView3_1);
            holder.validityLabel = (TextView) row.findViewById(R.id.cellTextView3_2);
            holder.orderNoLabel = (TextView) row.findViewById(R.id.cellTextView4_1);
            holder.timeLabel = (TextView) row.findViewById(R.id.cellTextView4_2);
            holder.holdReleaseLabel = (TextView) row.findViewById(R.id.cellTextView5_1);

            holder.t1Label = (TextView) row.findViewById(R.id.cellTextView5_2);
            holder.unfilledLabel = (TextView) row.findViewById(R.id.cellTextView2_2);

            holder.conditionIndicator = (ImageView) row.findViewById(R.id.condTradeIndicator);
            holder.releaseButton = (ImageButton) row.findViewById(R.id.cellReleaseOrderButton);
            holder.editButton = (ImageButton) row.findViewById(R.id.cellEditOrderButton);
            holder.cancelButton = (ImageButton) row.findViewById(R.id.cellCancelOrderButton);
            holder.expandCollapseButton = (ImageButton) row.findViewById(R.id.cellExpandCollapseButton);
            holder.bottomLayout = row.findViewById(R.id.cellBottomLayout);
            holder.topLayout = (ViewGroup) row.findViewById(R.id.cellTopLayout);

        } else {
            // row is still null at this point, so the recycled view becomes the row.
            if (row == null) {
                row = convertView;
            }

            holder = (CellHolder) row.getTag();

            if (holder == null) {
                new StringBuilder("_holderisnull: why ").append(position).toString();
            }
        }

        // The icons are reset on every bind, so a theme change shows up when rows are rebound. The
        // expand button always starts with the plus icon.
        holder.editButton.setImageDrawable(getCellUpdateDrawable());
        holder.cancelButton.setImageDrawable(getDeleteDrawable());

        if(holder.expandCollapseButton != null){
            holder.expandCollapseButton.setImageDrawable(getPlusDrawable());
        }

        // Final copies for the expand listener, which needs the views of this row.
        final View bottomLayout = holder.bottomLayout;
        final ViewGroup topLayout = holder.topLayout;
        final ImageButton button = holder.expandCollapseButton;

        // The bottom section starts collapsed only on a freshly inflated row.
        if (holderSetContent) {
            if(bottomLayout != null)
                bottomLayout.setVisibility(View.GONE);
        }

        holder.clearTexts();
        // The holder's order and position are replaced before fillViews reads them.
        order_response_order d = dataObject.get(position);
        holder.order = d;
        holder.position = position;

        // Clearing right before the bind means nothing from an earlier order survives. It also
        // re-enables the buttons, which the lines below then override.
        holder.clearTexts();
        bindHolder(holder);

        // Edit is enabled according to isVisibleUpdate and cancel according to isActiveOrder. When
        // isFexOrCancelNotify is true, the top section is drawn at half opacity further down.
        boolean visibleEdit = OrderHelper.getInstance().isVisibleUpdate(holder.order);
        boolean visibleCancel = OrderHelper.getInstance().isActiveOrder(holder.order);

        boolean fexNotify = OrderHelper.getInstance().isFexOrCancelNotify(holder.order);

        holder.editButton.setEnabled(visibleEdit);
        holder.cancelButton.setEnabled(visibleCancel);
        // The model and index travel as view tags. The listeners read them at click time, so they
        // always act on the order bound last.
        holder.editButton.setTag(R.id.tag_cell_model, holder.order);
        holder.editButton.setTag(R.id.tag_cell_index, position);
        holder.cancelButton.setTag(R.id.tag_cell_model, holder.order);
        holder.cancelButton.setTag(R.id.tag_cell_index, position);

        // show button to release
        try {
            // Wrapped in try so that a layout without a release button skips this wiring instead
            // of failing the whole row.
            holder.releaseButton.setTag(R.id.tag_cell_model, holder.order);
            holder.releaseButton.setTag(R.id.tag_cell_index, position);
            // Listeners are created again on every bind. The release button passes action code 11
            // with the index and the order.
            holder.releaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    order_response_order orderModel = (order_response_order) view.getTag(R.id.tag_cell_model);
                    int index = (Integer) view.getTag(R.id.tag_cell_index);

                    if (callback != null) {
                        callback.handleAction(11, index, orderModel);
                    }
                }
            });
        } catch (Exception ex) {
            new StringBuilder("Exception = ").append(ex.toString()).toString();
        }

        // The edit button passes action code 6. A disabled button does not deliver clicks, so this
        // fires only when isVisibleUpdate allowed it.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                order_response_order orderModel = (order_response_order) view.getTag(R.id.tag_cell_model);
                int index = (Integer) view.getTag(R.id.tag_cell_index);

                if (callback != null) {
                    callback.handleAction(6, index, orderModel);
                }
            }
        });

        // The cancel button passes action code 7. Like edit, it fires only while enabled, that is
        // while isActiveOrder was true at bind time.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                order_response_order orderModel = (order_response_order) view.getTag(R.id.tag_cell_model);
                int index = (Integer) view.getTag(R.id.tag_cell_index);

                if (callback != null) {
                    callback.handleAction(7, index, orderModel);
                }
            }
        });

        // secLayout is true exactly when the layout has an expand button.
        boolean secLayout = false;
        if(button != null){
            secLayout = true;
        }

        if (secLayout && button != null) {
            // Each click installs a fresh LayoutTransition that animates CHANGE_APPEARING on the
            // top section, then toggles the bottom section. If the section is GONE, a click makes
            // it VISIBLE and swaps in the minus icon; the next click reverses both.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("NewApi")
                public void onClick(View view_next) {
                    try {
                        LayoutTransition lt = new LayoutTransition();
                        lt.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
                        topLayout.setLayoutTransition(lt);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        ((ImageButton) view_next).setImageDrawable(getPlusDrawable());
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        ((ImageButton) view_next).setImageDrawable(getMinusDrawable());
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // The row click reads the holder from the clicked view's tag. It passes action code 5 with
        // the holder's current position and order. When cell events are disabled, no listener is
        // set here.
        if (enableCellEvent) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CellHolder h = (CellHolder) view.getTag();
                    if (null != callback) {
                        callback.handleAction(5, h.position, h.order);
                    }
                }
            });
        }

        // The hiding uses GONE, so the edit button also gives up its space in the layout.
        if (ExtendedApplication.hideEditOrderButton) {
            holder.editButton.setVisibility(View.GONE);
        }

        // Orders flagged by isFexOrCancelNotify have the whole top section drawn at half opacity.
        if(fexNotify){
            holder.topLayout.setAlpha(0.5f);
        }else{
            holder.topLayout.setAlpha(1.0f);
        }

        // The edit button's opacity follows its enabled state: 1.0 when enabled, 0.5 when
        // disabled.
        if(visibleEdit){
            holder.editButton.setAlpha(1.0f);
        } else {
            holder.editButton.setAlpha(0.5f);
        }

        // The cancel button's opacity follows its enabled state in the same way. For one specific
        // package name, or in product-details mode, the text labels are dimmed with it. For
        // example, an inactive order in product-details mode has all eleven labels at 0.5.
        if(visibleCancel) {
            holder.cancelButton.setAlpha(1.0f);

            if ((row.getContext().getPackageName().toString().equals("hk.com.lanberel.potai.trade")
                    || ExtendedApplication.showProductDetails)) {
                holder.codeLabel.setAlpha(1.0f);
                holder.statusLabel.setAlpha(1.0f);
                holder.filledLabel.setAlpha(1.0f);
                holder.typeLabel.setAlpha(1.0f);
                holder.validityLabel.setAlpha(1.0f);
                holder.orderNoLabel.setAlpha(1.0f);
                holder.timeLabel.setAlpha(1.0f);
                holder.holdReleaseLabel.setAlpha(1.0f);
                holder.t1Label.setAlpha(1.0f);
                holder.qtyPriceLabel.setAlpha(1.0f);
                holder.unfilledLabel.setAlpha(1.0f);
            }
        } else {
            holder.cancelButton.setAlpha(0.5f);

            if ((row.getContext().getPackageName().toString().equals("hk.com.lanberel.potai.trade")
                    || ExtendedApplication.showProductDetails)) {
                holder.codeLabel.setAlpha(0.5f);
                holder.statusLabel.setAlpha(0.5f);
                holder.filledLabel.setAlpha(0.5f);
                holder.typeLabel.setAlpha(0.5f);
                holder.validityLabel.setAlpha(0.5f);
                holder.orderNoLabel.setAlpha(0.5f);
                holder.timeLabel.setAlpha(0.5f);
                holder.holdReleaseLabel.setAlpha(0.5f);
                holder.t1Label.setAlpha(0.5f);
                holder.qtyPriceLabel.setAlpha(0.5f);
                holder.unfilledLabel.setAlpha(0.5f);
            }
        }

        return row;
    }

    public void setActivityContext(Activity activityContext) {

    }

    /**
     * The handler receives action codes 5, 6, 7 and 11, each with the row index and the order.
     */
    public void setCallback(ActionHandler handler) {
        this.callback = handler;
    }

    /**
     * Affects only rows inflated afterwards; recycled rows keep the layout they were built with.
     */
    public void setCellLayoutResourceId(int id) {
        cellLayoutResourceId = id;
    }

    /**
     * Stores the given list itself. This method does not notify the list view, so rows refresh
     * only on a later notifyDataSetChanged.
     */
    public void setDataObject(ArrayList<order_response_order> data) {
        this.dataObject = data;
    }

    /**
     * Takes effect for rows bound after the change.
     */
    public void setEnableCellEvent(boolean enable) {
        this.enableCellEvent = enable;
    }
}
