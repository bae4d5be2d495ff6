/*
 * Binds a list of cash deposit and withdrawal records to list rows, one recycled cell per record,
 * through a ViewHolder stored in the view's tag. Callers supply the records with setDataObject and
 * may pick a cell layout with setCellLayoutResourceId before the list draws; otherwise cell_cashio
 * is used. Each row shows the record id, a date caption and an action label chosen from the
 * transaction type, the currency and amount, and a status label, on alternating background
 * colours.
 */
package hk.com.lanberel.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ActionHandler;
import hk.com.lanberel.util.PrefsHolder;
import hk.com.lanberel.xml.model.cash_io_enq_response_cash;

import java.util.ArrayList;

public class CashIoAdapter extends BaseAdapter {
    /**
     * Stays null until setDataObject is called; getCount then reports 0 and getView returns null,
     * but getItem would throw.
     */
    private ArrayList<cash_io_enq_response_cash> items = null;

    /**
     * A value above 0 replaces the default cell_cashio layout; that layout must still hold the
     * five TextView ids looked up in getView.
     */
    protected int cellLayoutResourceId = 0;

    public static class ViewHolder {
        public cash_io_enq_response_cash item;
        public TextView idText;
        public TextView amountText;
        public TextView dateText;
        public TextView statusText;
        public TextView actionText;

        public void clear() {
            this.idText.setText("");
            this.amountText.setText("");
            this.dateText.setText("");
            this.statusText.setText("");
            this.actionText.setText("");
        }
    }

    protected int getCellLayoutResourceId() {
        return cellLayoutResourceId;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (items == null) {
            return null;
        }
        final int position = i;

        if (position >= items.size()) {
            return null;
        }

        ViewHolder holder = null;

        // A fresh view gets a new holder with its TextViews looked up once; a recycled view reuses
        // the holder from its tag.
        if (view == null) {
            if(getCellLayoutResourceId() > 0)
            {
                view = PrefsHolder.getInstance()
                        .getLayoutInflater()
                        .inflate(getCellLayoutResourceId(), viewGroup, false);
            }else
            {
                view = PrefsHolder.getInstance()
                        .getLayoutInflater()
                        .inflate(R.layout.cell_cashio, viewGroup, false);
            }
            holder = new ViewHolder();
            view.setTag(holder);

            holder.idText = (TextView)view.findViewById(R.id.idTextView);
            holder.statusText =(TextView)view.findViewById(R.id.statusTextView);
            holder.actionText = (TextView)view.findViewById(R.id.actionTextView);
            holder.amountText = (TextView)view.findViewById(R.id.amountCCYTextView);
            holder.dateText = (TextView)view.findViewById(R.id.inputDateTextView);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        holder.item = items.get(i);

        // Old text is wiped first because a recycled view still shows the previous record's
        // values.
        holder.clear();

        // Any exception while binding, such as a record with a null tran_type or status, is
        // printed, and the row keeps whatever fields were set before it.
        try {
            holder.clear();

            Context context = ExtendedApplication.getAppContext();

            String n = context.getString(R.string.ipoapplist_apply_qty);

            holder.idText.setText( String.format("%s %s", context.getString(R.string.fundio_id_text), holder.item.id));

            String logAmt = "dataEntry.tran_type -  + " + holder.item.tran_type;

            // Withdraw is tested before Deposit, so a type containing both gets the withdrawal
            // caption; a type containing neither leaves the date empty.
            if(holder.item.tran_type.contains("Withdraw")){
                holder.dateText.setText(String.format("%s %s", context.getString(R.string.ipoapplist_withdrawal_date_caption), holder.item.create_time));
            } else
            if(holder.item.tran_type.contains("Deposit")){
                holder.dateText.setText(String.format("%s %s", context.getString(R.string.ipoapplist_deposit_date_caption), holder.item.create_time));
            }
            else{
                holder.dateText.setText("");
            }

            holder.amountText.setText(String.format("%s %s",holder.item.ccy ,holder.item.amount));


            // Status N shows processing and Y shows done; every other value, including an empty
            // one, shows rejected.
            if(holder.item.status.equals("N")){
                holder.statusText.setText(context.getString(R.string.fundio_status_process));
            }else
            if(holder.item.status.equals("Y"))
            {
                holder.statusText.setText(context.getString(R.string.fundio_status_done));
            }else
            {
                holder.statusText.setText(context.getString(R.string.fundio_status_reject));
            }


            if (holder.item.tran_type.contains("Withdraw")){
                holder.actionText.setText(context.getString(R.string.fundio_action_withdrawal));
            }else
            if(holder.item.tran_type.contains("Deposit")){
                holder.actionText.setText(context.getString(R.string.fundio_action_deposit));
            } else{
                holder.actionText.setText("");
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        // The even-row colour:
        if (position % 2 == 0) {

            // Row 0 and every even row get table colour 2, odd rows get colour 1, so the stripes
            // follow position rather than record.
            view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_2));

        } else {
            // The odd-row colour:
            view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_1));
        }
        return view;
    }

    public void setCellLayoutResourceId(int cellLayoutResourceId){
        this.cellLayoutResourceId = cellLayoutResourceId;
    }

    /**
     * The list is stored by reference, not copied, and nothing is refreshed here, so callers
     * notify the adapter themselves after changing it.
     */
    public void setDataObject(ArrayList<cash_io_enq_response_cash> obj)
    {
        items = obj;

    }

    public void setListActionInterface(ActionHandler actionHandler)
    {

    }

    public void setCallback(ActionHandler actionHandler) {

    }

}
