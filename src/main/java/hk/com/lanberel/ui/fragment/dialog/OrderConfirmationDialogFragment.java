/*
 * Order confirmation dialog built on the key/value confirmation base. newInstance turns the order
 * into entries for the given action and stores both the order and the action. The title and header
 * colour come from the action code and the order's bs_flag. On acceptance, the collected key/value
 * map is passed to OrderInputOrderModel.handleOrderRetrun before the dialog closes.
 */
package hk.com.lanberel.ui.fragment.dialog;

import android.app.DialogFragment;
import android.content.Context;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.xml.model.OrderInputOrderModel;

public class OrderConfirmationDialogFragment extends KeyValueInputListDialogFragment {

    private OrderInputOrderModel order = null;
    private String orderAction;
    
    public OrderConfirmationDialogFragment() {
        super();
    }
    
    /**
     * order must be non-null because its entries are built here. The action string is kept because
     * getTitle reads it when the view is created.
     */
    public static OrderConfirmationDialogFragment newInstance(OrderInputOrderModel order, String orderAction) {
        OrderConfirmationDialogFragment df = new OrderConfirmationDialogFragment();
        df.setStyle(DialogFragment.STYLE_NO_TITLE, 0);        
        df.setEntries(order.toKeyValueList(orderAction));
        df.setOrderAction(orderAction);
        df.setOrder(order);
        return df;
    }

    /**
     * Action "0" gives just the side text for bs_flag B, S or W. Actions "1", "2", "14" and "3"
     * prefix that side text with the update, cancel, release or enquiry title strings; e.g. action
     * "2" with S gives the cancel-order title, a dash and the sell text. Any other action or flag
     * leaves the title empty, and a null action or flag throws.
     */
    @Override
    protected String getTitle() {
        String title = "";
        Context context = ExtendedApplication.getAppContext();
        
        if (orderAction.equals("0")) {
            if (order.bs_flag.equals("B")) {
                title = context.getString(R.string.orderhistory_buy_text);
            } else if (order.bs_flag.equals("S")) {
                title = context.getString(R.string.orderhistory_sell_text);
            } else if (order.bs_flag.equals("W")) {
                title = context.getString(R.string.orderhistory_switch_text);
            }
        } else if (orderAction.equals("1")) {
            if (order.bs_flag.equals("B")) {
                title = String.format("%s - %s", context.getString(R.string.ordertrades_updateorder_title), context.getString(R.string.orderhistory_buy_text));
            } else if (order.bs_flag.equals("S")) {
                title = String.format("%s - %s", context.getString(R.string.ordertrades_updateorder_title), context.getString(R.string.orderhistory_sell_text));
            } else if (order.bs_flag.equals("W")) {
                title = String.format("%s - %s", context.getString(R.string.ordertrades_updateorder_title), context.getString(R.string.orderhistory_switch_text));
            }                
        } else if (orderAction.equals("2")) {
            if (order.bs_flag.equals("B")) {
                title = String.format("%s - %s", context.getString(R.string.ordertrades_cancelorder_title), context.getString(R.string.orderhistory_buy_text));
            } else if (order.bs_flag.equals("S")) {
                title = String.format("%s - %s", context.getString(R.string.ordertrades_cancelorder_title), context.getString(R.string.orderhistory_sell_text));
            } else if (order.bs_flag.equals("W")) {
                title = String.format("%s - %s", context.getString(R.string.ordertrades_cancelorder_title), context.getString(R.string.orderhistory_switch_text));
            }
        } else if (orderAction.equals("14")) {
            if (order.bs_flag.equals("B")) {
                title = String.format("%s - %s", context.getString(R.string.ordertrades_releaseorder_title), context.getString(R.string.orderhistory_buy_text));
            } else if (order.bs_flag.equals("S")) {
                title = String.format("%s - %s", context.getString(R.string.ordertrades_releaseorder_title), context.getString(R.string.orderhistory_sell_text));
            } else if (order.bs_flag.equals("W")) {
                title = String.format("%s - %s", context.getString(R.string.ordertrades_releaseorder_title), context.getString(R.string.orderhistory_switch_text));
            }
        }  else if (orderAction.equals("3")) {

            if (order.bs_flag.equals("B")) {
                title = String.format("%s - %s", context.getString(R.string.orderhistory_order_enquiry), context.getString(R.string.orderhistory_buy_text));
            } else if (order.bs_flag.equals("S")) {
                title = String.format("%s - %s", context.getString(R.string.orderhistory_order_enquiry), context.getString(R.string.orderhistory_sell_text));
            } else if (order.bs_flag.equals("W")) {
                title = String.format("%s - %s", context.getString(R.string.orderhistory_order_enquiry), context.getString(R.string.orderhistory_switch_text));
            }
        }
        
        return title;
    }

    /**
     * The static flag on ExtendedApplication chooses the back text over the no text for the cancel
     * button.
     */
    @Override
    protected int getCancelTextId() {
        if (ExtendedApplication.useBackTitleForCancel) {
            return R.string.alert_back_title;
        } else {
            return R.string.alert_no_title;
        }
    }

    /**
     * Runs before the base class dismisses the dialog and sends the values collected from the
     * entries, with hidden values preferred.
     */
    @Override
    protected void onConfirmed() {
        OrderInputOrderModel.handleOrderRetrun(this.getKeyValueDataAsHashMap());
    }
    
    void setOrder(OrderInputOrderModel order) {
        this.order = order;
    }

    void setOrderAction(String orderAction) {
        this.orderAction = orderAction;
    }
    
    /**
     * Buy orders use the buy colour and sell orders the sell colour; everything else, including W
     * and a missing order, keeps dark gray.
     */
    @Override
    protected int getHeaderColor() {
        int color = ExtendedApplication.getAppContext().getResources().getColor(R.color.DarkGray);
        if (order != null) {
            if (order.bs_flag.equals("B")) {
                color = ExtendedApplication.getAppContext().getResources().getColor(R.color.theme1_order_input_dialog_buy_color);
            } else if (order.bs_flag.equals("S")) {
                color = ExtendedApplication.getAppContext().getResources().getColor(R.color.theme1_order_input_dialog_sell_color);
            }
        }
        return color;
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_order_confirmation;
    }
    
    @Override
    protected int getOkTextId() {
        return R.string.alert_yes_title;
    }
    
    /**
     * Both hooks stay empty, so only the external callback reacts to cancel and to the step after
     * confirmation.
     */
    @Override
    protected void onCancelled() {
        
    }
    
    @Override
    protected void onAccepted() {
        
    }
}
