/*
 * Binds key-value entries to recycled list rows, showing each as read-only text, an editable field
 * with plus and minus buttons, or a collapsed hidden row, depending on its type. Editable rows get
 * an AmountTextWatcher that writes edits back to the entry, and the buttons step the value through
 * MinusClickListener and PlusClickListener. Binding also rewrites some placeholder values in the
 * entries themselves and records the last exchange code seen in a static field that the step
 * buttons read.
 */
package hk.com.lanberel.ui.list;

import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.DecimalDigitsInputFilter;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ActionHandler;
import hk.com.lanberel.util.PrefsHolder;
import hk.com.lanberel.xml.model.KeyValueInputListEntryModel;

import java.util.ArrayList;

public class KeyValueAdapter extends BaseAdapter {
    private ArrayList<KeyValueInputListEntryModel> items = null;
	protected int cellLayoutResourceId = 0;

    /**
     * Set whenever a row keyed exchange_code is bound, so it holds the value from the most
     * recently bound such row across all instances; the step buttons pass it to the tick-size
     * lookup.
     */
    public static String exchangeCode;

    public static class ViewHolder {
    	public KeyValueInputListEntryModel item;
        public View rootView;
        public LinearLayout topLayout;
        public TextView titleText;
        public TextView valueText;
        public EditText editText;
    	public Button  plusButton;
    	public Button  minusButton;

        /**
         * Snaps value to the nearest multiple of step: 10.27 with step 0.05 gives round(205.4) =
         * 205, so 10.25. A step of 0 yields 0.
         */
        public double roundToStep(double value, double step) {
            return Math.round(value / step) * step;
        }
    }

    protected int getCellLayoutResourceId(){
    	return cellLayoutResourceId;
    }
    
	@Override
	public int getCount() {
		
		if (items == null) { return 0; }
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		if (items == null) { return null; }
		if (position >= items.size()) { return null; }

		ViewHolder holder = null;

		// A fresh view gets a holder with its views looked up once; the plus and minus buttons may
		// be absent from a custom layout, hence the null checks below.
		if(view == null) {
				if(getCellLayoutResourceId() > 0){
					view = PrefsHolder.getInstance().getLayoutInflater().inflate(getCellLayoutResourceId(), parent, false);
				}else{
					view = PrefsHolder.getInstance().getLayoutInflater().inflate(R.layout.cell_key_value_pair_list, parent, false);
				}
			holder = new ViewHolder();
			view.setTag(holder);

			holder.topLayout = (LinearLayout)view.findViewById(R.id.cellTopLayout1);
			holder.titleText = (TextView)view.findViewById(R.id.titleTextView);
			holder.valueText = (TextView)view.findViewById(R.id.valueTextView);
			holder.editText = (EditText)view.findViewById(R.id.valueEditText);
			holder.plusButton = (Button)view.findViewById(R.id.plusButton);
			holder.minusButton = (Button)view.findViewById(R.id.minusButton);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		holder.rootView = view;
    	
    	holder.item = items.get(position);

        // Orientation goes back to horizontal because LineCountListener may have turned a recycled
        // row vertical for a previous, longer value.
        holder.titleText.setText("");
        holder.valueText.setText("");
        holder.topLayout.setOrientation(LinearLayout.HORIZONTAL);
    	
    	try {

            holder.titleText.setText("");
            holder.valueText.setText("");
            holder.topLayout.setOrientation(LinearLayout.HORIZONTAL);

            // password values are masked in the log
            String loggedValue = "password".equals(holder.item.type) ? "***" : holder.item.value;
            Log.e("Dana!!", holder.item.key + " " + loggedValue);
            // These substitutions change the entry itself, so the list holds the placeholder text,
            // not the original value, from then on.
            if (holder.item.key.equals("trade_Date") && holder.item.value.equals("0001-01-01")) {

                holder.item.value = "TBC";

            }else if(holder.item.key.equals("price_date") && holder.item.value.equals("0001-01-01")){

                holder.item.value = "TBC";

            }else if(holder.item.key.equals("price") && holder.item.value.equals("$0")){

                holder.item.value = "TBC";

            }else if(holder.item.key.equals("dividend_class") && holder.item.value.trim().equals("")) {

                holder.item.value = "N/A";

            }
            if (holder.item.key.equals("exchange_code") && holder.item.value != null) {
                exchangeCode = holder.item.value;
            }

    		holder.titleText.setText(holder.item.title);

    		// Visibility is set in every branch because a recycled view may have been left hidden
    		// or in edit mode by another entry's type.
    		if (holder.item.type.equals("text")) {
        		holder.valueText.setVisibility(View.VISIBLE);
        		holder.editText.setVisibility(View.GONE);
				if (holder.plusButton != null && holder.minusButton != null) {
					holder.plusButton.setVisibility(View.GONE);
					holder.minusButton.setVisibility(View.GONE);
				}
        		holder.rootView.setVisibility(View.VISIBLE);
        		holder.valueText.setText(holder.item.value);
    		
        	} else if (holder.item.type.equals("input") || holder.item.type.equals("password")) {
                
        		holder.valueText.setVisibility(View.GONE);
        		holder.editText.setVisibility(View.VISIBLE);
				if (holder.plusButton != null && holder.minusButton != null) {
					holder.plusButton.setVisibility(View.VISIBLE);
					holder.minusButton.setVisibility(View.VISIBLE);
				}
        		holder.rootView.setVisibility(View.VISIBLE);
        		holder.editText.setText(holder.item.value);
				holder.editText.setTag(holder.item);

        		// Input rows take decimal numbers; password rows take text with the password
        		// variation.
        		if (holder.item.type.equals("input"))
            		holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        		else
        			holder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_NORMAL);

				if (ExtendedApplication.NumericRawInput) {

					holder.editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
				}
				// DecimalDigitsInputFilter gets 4 when DecimalQtyInput is on and 3 otherwise; the
				// new filter array replaces any filters set before.
				if(ExtendedApplication.DecimalQtyInput){

					holder.editText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(4)});
				}else{

					holder.editText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3)});
				}

				// The quantity row is found by comparing its title with the orderinput_qty string;
				// INVISIBLE keeps the buttons' space so the field does not shift.
				if (ExtendedApplication.HideQtyStepButtons && holder.titleText.getText().equals(ExtendedApplication.getInstance().getApplicationContext().getResources().getString(R.string.orderinput_qty))) {
					if (holder.plusButton != null && holder.minusButton != null) {
						holder.plusButton.setVisibility(View.INVISIBLE);
						holder.minusButton.setVisibility(View.INVISIBLE);
					}
				}

                // The watcher copies each edit into the entry's value, which is what is shown
                // again when the row is rebound.
                holder.editText.addTextChangedListener(new AmountTextWatcher(holder));
                
    		} else if (holder.item.type.equals("hidden")) {
        		
        		holder.valueText.setVisibility(View.GONE);
        		holder.editText.setVisibility(View.GONE);
				if (holder.plusButton != null && holder.minusButton != null) {
					holder.plusButton.setVisibility(View.GONE);
					holder.minusButton.setVisibility(View.GONE);
				}
        		holder.rootView.setVisibility(View.GONE);
        	}

            // If the value is too long, move it to the next line
            if (holder.valueText.getLayoutParams().width != 0) {
                holder.valueText.getViewTreeObserver().addOnGlobalLayoutListener(new LineCountListener(holder));
            }

            if (holder.minusButton != null) {
                holder.minusButton.setOnClickListener(new MinusClickListener(holder));
            }

            if (holder.plusButton != null) {
                holder.plusButton.setOnClickListener(new PlusClickListener(holder));
            }

    	} catch(Exception e) {
    		
    		e.printStackTrace();
    	}

            // Colours are applied outside the try, so even a row that failed to bind gets the
            // table background and the title colour.
            view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_key_value_table_colour));
            holder.titleText.setTextColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_key_pair_title_text_colour));

        return view;
	}

	public void setCellLayoutResourceId(int cellLayoutResourceId){
		this.cellLayoutResourceId = cellLayoutResourceId;
	}

 	public void setDataObject(ArrayList<KeyValueInputListEntryModel> obj)
	{
		// The list is stored by reference; binding writes placeholder text and user edits straight
		// into these entries.
		items = obj;

	}

	public void setListActionInterface(ActionHandler actionHandler)
	{

	}

	public void setCallback(ActionHandler actionHandler) {

	}

}
