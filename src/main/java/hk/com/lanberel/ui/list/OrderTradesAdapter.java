/*
 * Shows the trades of one order in a ListView, one row per trade, with ID, date, side, quantity
 * and price, creation time, and charges. setDataObject must run before rows are bound. It stores
 * both the trade list and the order, and getView reads the order's currency and side. Each row
 * keeps a ViewHolder in its tag, its text is rebuilt from localised labels on every bind, and row
 * backgrounds alternate between two table colours.
 */
package hk.com.lanberel.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ActionHandler;
import hk.com.lanberel.util.PrefsHolder;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.order_response_order;
import hk.com.lanberel.xml.model.order_response_trade;

import java.util.ArrayList;

public class OrderTradesAdapter extends BaseAdapter {
    private OrderInputOrderModel orderInputModel = null;
    /**
     * Taken from the order's trades. It is null until setDataObject runs, and getCount reports
     * that as zero rows.
     */
    private ArrayList<order_response_trade> tradeList = null;
    /**
     * 0 selects cell_sec_order_trades. A positive id is inflated instead and must contain the same
     * view ids.
     */
    protected int cellLayoutResourceId = 0;

    // PROTECTED METHODS
    protected int getCellLayoutResourceId() {
        return cellLayoutResourceId;
    }

    @Override
    public int getCount() {
        String temp = "orderInputOrderModel : getCount " + tradeList;

        if (tradeList == null) {
            return 0;
        }

        String tempa = "orderInputOrderModel : getCount " + tradeList.size();
        return tradeList.size();
    }


    @Override
    public Object getItem(int position) {
        return tradeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (tradeList == null) {
            return null;
        }
        if (position >= tradeList.size()) {
            return null;
        }

        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater;
            if (getCellLayoutResourceId() > 0) {
                inflater = PrefsHolder.getInstance().getLayoutInflater();
                row = inflater.inflate(getCellLayoutResourceId(), parent, false);
            } else {
                inflater = PrefsHolder.getInstance().getLayoutInflater();

                row = inflater.inflate(R.layout.cell_sec_order_trades, parent,
                        false);
            }

            holder = new ViewHolder();
            row.setTag(holder);

            holder.tradeIdView = (TextView) row
                    .findViewById(R.id.tradeIdTextView);
            
            holder.tradeActionView = (TextView) row
        			.findViewById(R.id.tradeActionTextView);
            
            holder.tradeDateView = (TextView) row
                    .findViewById(R.id.tradeDateTextView);
          
            holder.chargesView = (TextView) row
                    .findViewById(R.id.chargesTextView);
         
            holder.createdView = (TextView) row
            		.findViewById(R.id.tradeCreatedTextView);
            
        } else {
            holder = (ViewHolder) row.getTag();
        }

        order_response_trade entry = tradeList.get(position);
        holder.trade = entry;
        // Currency always comes from the order. The side comes from the trade when it has a
        // bs_flag, and from the order otherwise.
        holder.currency = orderInputModel.ccy;

        if (entry.bs_flag != null) {
            holder.side = entry.bs_flag;
        } else {
            holder.side = orderInputModel.bs_flag;
        }

        holder.clearViews();

        // An exception while formatting or setting text is printed, and the row keeps whatever
        // text was set before it.
        try {
            holder.clearViews();

            final Context context = ExtendedApplication.getAppContext();

            String tradeId = String.format("%s %s",
                    context.getString(R.string.ordertrades_tradeid),
                    holder.trade.trade_id);
            
            String tradeDate = String.format("%s %s",
                    context.getString(R.string.ordertrades_tradedate),
                    holder.trade.trade_date);
            
            // Only "S" chooses the sell label; any other side, null included, gets the buy label.
            // For example, side "S", qty 100, currency HKD and price 10.5 give "<sell text>
            // 100@HKD 10.5".
            String tradeAction = String.format(
                    "%s %s@%s %s",
                    "S".equals(holder.side) ? context.getString(R.string.orderhistory_sell_text) :
                    context.getString(R.string.orderhistory_buy_text), holder.trade.qty,
                    holder.currency, holder.trade.price);
            
            
            String tradeCreated = String.format("%s %s",
                    context.getString(R.string.ordertrades_created),
                    holder.trade.create_time);
            
            // Reads as label, amount, then currency; for example "<charges text> 12.3 HKD".
            String tradeCharges = String.format("%s %s %s",
                    context.getString(R.string.ordertrades_charges),
                    holder.trade.charge, holder.currency);

            String fmt;
            fmt = "ViewHolder : " + tradeId;
            fmt = "ViewHolder : " + tradeDate;
            fmt = "ViewHolder : " + tradeAction;
            fmt = "ViewHolder : " + tradeCreated;
            fmt = "ViewHolder : " + tradeCharges;
            
            holder.tradeIdView.setText(tradeId);
            holder.tradeDateView.setText(tradeDate);
            holder.tradeActionView.setText(tradeAction);
            holder.createdView.setText(tradeCreated);
            holder.chargesView.setText(tradeCharges);

            if (ExtendedApplication.hideTradeCharges) {
                holder.chargesView.setVisibility(View.GONE);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Even positions get table colour 2 and odd ones colour 1, the reverse of
        // OrderHistoryAdapter2's striping.
        if (position % 2 == 0) {
              row.setBackgroundColor(ExtendedApplication.getInstance()
                    .getApplicationContext().getResources()
                    .getColor(R.color.theme1_general_table_colour_2));
        	
        } else {
             row.setBackgroundColor(ExtendedApplication.getInstance()
                        .getApplicationContext().getResources()
                        .getColor(R.color.theme1_general_table_colour_1));
 
        }
        return row;
    }

    public void setCallback(ActionHandler listener) {
       
    }

    public void setCellLayoutResourceId(int _cellLayoutResourceId) {
        cellLayoutResourceId = _cellLayoutResourceId;
    }

    /**
     * Stores the order and casts its trades to ArrayList. A null order throws here, and trades
     * must be an ArrayList or null, or the cast throws.
     */
    public void setDataObject(OrderInputOrderModel _orderInputOrderModel) {
        orderInputModel = _orderInputOrderModel;
        tradeList = (ArrayList<order_response_trade>) _orderInputOrderModel.trades;
    }

    public void setListActionInterface(ActionHandler callback) {
        
    }

    /**
     * Holds a row's views plus the trade, currency and side last bound to it.
     */
    public static class ViewHolder {
    	public String side;

    	public order_response_trade trade;

        public String  currency;

        public TextView tradeIdView;

        public TextView tradeActionView;

        public TextView tradeDateView;
        
        public TextView chargesView;
        
        public TextView createdView;

        /**
         * Blanks every text field, so a recycled row never shows the previous trade's values.
         */
        public void clearViews() {
            tradeIdView.setText("");
            tradeActionView.setText("");
            tradeDateView.setText("");
            chargesView.setText("");
            
            createdView.setText("");
        }
    }
}
