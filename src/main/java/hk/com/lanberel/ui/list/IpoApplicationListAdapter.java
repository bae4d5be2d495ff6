/*
 * Lists IPO applications, one row each with product code and name, applied amount, loan amount,
 * interest, total fee, quantity and apply date, plus a cancel button. Callers set the data list,
 * an optional custom row layout and an ActionHandler. Taps on a row or on its cancel button go to
 * that handler with an action code, the row position and the application. The cancel button is
 * enabled only when web_cancel is "Y", and rows alternate between two theme background colours by
 * position.
 */
package hk.com.lanberel.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ActionHandler;
import hk.com.lanberel.util.PrefsHolder;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.client_ipo_enq_response_application;

import java.util.ArrayList;

public class IpoApplicationListAdapter extends BaseAdapter
{
	/**
	 * Starts null, so getCount is 0 and getView returns null until setDataObject is called.
	 */
	private ArrayList<client_ipo_enq_response_application> items;
    /**
     * Zero or any other non-positive value makes getView inflate the built-in default row layout.
     */
    protected int cellLayoutResourceId;
    private ActionHandler callback;
    
    public IpoApplicationListAdapter()
    {
    	items = null;
    	cellLayoutResourceId = 0;
    }
    
	public void setDataObject(ArrayList<client_ipo_enq_response_application> data)
	{
		items = data;
	}
	
    public void setCellLayoutResourceId(int newResID)
    {
    	cellLayoutResourceId = newResID;
    }
    
    protected int getCellLayoutResourceId()
    {
    	return cellLayoutResourceId;
    }    
    
    /**
     * Both this and setListActionInterface write the same field, so the later call wins.
     */
    public void setCallback(ActionHandler inCallback)
    {
    	callback = inCallback;
    }
    
    public void setListActionInterface(ActionHandler inCallback)
	{
		callback = inCallback;
	}
    
	@Override
	public int getCount()
	{
		if(items == null) return 0;
		return items.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View oldView, ViewGroup parent)
	{
		View view = oldView;
		ViewHolder _holder = null;
		
		if(items == null) return null;
		
		if(position >= items.size()) return null;
		if (view == null)
		{
			// The layout is chosen only at inflation, so changing the resource id later does not
			// alter rows already created and being recycled.
			if(getCellLayoutResourceId() > 0)
			{
				view = PrefsHolder.getInstance().getLayoutInflater().inflate(getCellLayoutResourceId(), parent, false);
			} else {
				view = PrefsHolder.getInstance().getLayoutInflater().inflate(R.layout.cell_sec_applied_ipo_1, parent, false);
			}
			_holder = new ViewHolder();
			view.setTag(_holder);
			
			_holder.productCodeView = (TextView)view.findViewById(R.id.productCodeTextView);
			_holder.productNameView = (TextView)view.findViewById(R.id.productNameTextView);
			_holder.amountView = (TextView)view.findViewById(R.id.amountTextView);
			_holder.loanAmountView = (TextView)view.findViewById(R.id.lamountTextView);
			_holder.interestView = (TextView)view.findViewById(R.id.ipoInterestDetailsTextView);
			_holder.totalFeeView = (TextView)view.findViewById(R.id.totalFeeTextView);
			_holder.qtyView = (TextView)view.findViewById(R.id.qtyTextView);
			_holder.applyDateView = (TextView)view.findViewById(R.id.applyDateTextView);
			_holder.cancelButton = (ImageButton) view.findViewById(R.id.cellCancelIPOButton);
			_holder.position = position;
		}
		else
		{
			_holder = (ViewHolder)view.getTag();
			// a recycled row shows a new item
			_holder.position = position;
		}
		
		client_ipo_enq_response_application info = items.get(position);
		_holder.application = info;
		_holder.resetTexts();

		// The cancel listener fixes the position at bind time, while the application is read back
		// from the button's tag at click time.
		final int itemPosition = _holder.position;
		_holder.cancelButton.setTag(_holder.application);
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				client_ipo_enq_response_application info = (client_ipo_enq_response_application)v.getTag();
				int position = itemPosition;
				
				if(callback != null)
				{
					// 10: cancel button of an application row
					callback.handleAction(10, position, info);
				}
				
			}
		};
		_holder.cancelButton.setOnClickListener(listener);
		
		// The row listener reads the holder from the view tag when clicked, so it gets the
		// position and application stored by the latest bind.
		view.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder)v.getTag();
				int pos = holder.position;
				if(callback != null)
				{
					// 9: application row itself
					callback.handleAction(9, pos, holder.application);
				}
			}
		});
		
		
		
		
		
		
		// Any exception while formatting is printed and swallowed, leaving the row with whatever
		// texts were set before it; the click handlers above are already attached.
		try {
				client_ipo_enq_response_application application = _holder.application;
				_holder.resetTexts();
				_holder.productCodeView.setText(_holder.application.product_code);
				_holder.productNameView.setText(_holder.application.name);
				
				Context context = ExtendedApplication.getAppContext();
				String amount = "";
				String loanAmount = "";
				String interest = "";
				String totalFee = "";
				String qty = "";
				String applyDate = "";
			
				
				// Each optional field is shown only when present; a null field keeps the empty
				// text set by resetTexts.
				if(application.amount!=null){
					amount = String.format("%s %s", context.getString(R.string.ipoapplist_apply_amt),CommonUtils.formatStringThree(_holder.application.amount));
				}
				if(application.loan_amt!=null){
					loanAmount = String.format("%s %s", context.getString(R.string.ipoapplist_apply_loan_amt),CommonUtils.formatStringThree(_holder.application.loan_amt));
				}
				if(application.interest!=null){
					interest = String.format("%s %s", context.getString(R.string.ipoapplist_apply_interest),CommonUtils.formatStringThree(_holder.application.interest));
				}
				// total fee is interest plus charge
				if(application.charge!=null){
					String showTotalFee = "";
					double dInt = 0;
					double dCha = 0;
					dInt = CommonUtils.parseDoubleSafe(application.interest);
					dCha = CommonUtils.parseDoubleSafe(_holder.application.charge);
					// Example: interest "12.5" and charge "100" sum to 112.5, which "%.2f" turns
					// into "112.50" before it goes through formatStringThree.
					showTotalFee = String.format("%.2f", (dInt+dCha));
					totalFee = String.format("%s %s", context.getString(R.string.ipoapplist_total_fee),CommonUtils.formatStringThree(showTotalFee));
				}
				if(application.qty!=null){
					qty = String.format("%s %s", context.getString(R.string.ipoapp_applyqty_caption_text),CommonUtils.formatStringThree(_holder.application.qty));
				}
					// Unlike the fields above, the date line is always built, and String.format
					// renders a null create_time as the text null.
					applyDate = String.format("%s %s", context.getString(R.string.ipoapplist_apply_date),_holder.application.create_time);
				
					_holder.amountView.setText(amount);
					_holder.loanAmountView.setText(loanAmount);
					_holder.interestView.setText(interest);
					_holder.totalFeeView.setText(totalFee);
					_holder.qtyView.setText(qty);
					_holder.applyDateView.setText(applyDate);
					
					if ("Y".equals(_holder.application.web_cancel))
					{
						UiHelper.getInstance().setViewEnabled(_holder.cancelButton, true);
					}
					else
					{
						UiHelper.getInstance().setViewEnabled(_holder.cancelButton, false);
					}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		// Even positions get table colour 2 and odd ones colour 1, so rows 0, 2 and 4 share one
		// shade.
		if(position%2 == 0){
			view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_2));
		}else{
			view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_1));
		}
		
		return view;
	}
	
	public static class ViewHolder
	{
		public TextView productCodeView;
		public TextView productNameView;
		public TextView amountView;
		public TextView loanAmountView;
		public TextView interestView;
		public TextView totalFeeView;
		public TextView qtyView;
		public TextView applyDateView;
		public ImageButton cancelButton;
		public client_ipo_enq_response_application application;
		/**
		 * Updated on every bind, not only at inflation, because the row click handler reads it at
		 * click time.
		 */
		public int position = 0;
		/**
		 * Blanks every text field before a bind so a recycled row never shows the previous
		 * application's values.
		 */
		public void resetTexts(){
			this.productCodeView.setText("");
			this.productNameView.setText("");
			this.amountView.setText("");
			this.loanAmountView.setText("");
			this.interestView.setText("");
			this.totalFeeView.setText("");
			this.qtyView.setText("");
			this.applyDateView.setText("");
		}
	}
		
}
