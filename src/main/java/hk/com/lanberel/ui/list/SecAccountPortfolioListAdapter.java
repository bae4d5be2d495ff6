/*
 * Reuses the parent portfolio adapter's data lists and counting, but binds each position to a
 * simpler securities row with product name, quantity, price line, market value and currency.
 * getView handles inflation, recycling and alternating backgrounds, then hands the holder to
 * bindHolder. Subclasses can override bindHolder, and getCellLayoutID to change the row layout.
 * The nested ViewHolder hides the parent's, so rows inflated here carry only these five text
 * views.
 */
package hk.com.lanberel.ui.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.app.debug.util.DebugLog;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.PrefsHolder;
import hk.com.lanberel.xml.model.portfolio_response_product;

import java.text.DecimalFormat;

public class SecAccountPortfolioListAdapter extends AccountPortfolioListAdapter
{
	
	public SecAccountPortfolioListAdapter(){
	}
	

	
	/**
	 * Returns null when products is unset or the position is past its end, the same check the
	 * parent makes.
	 */
	@Override
	public View getView(int position, View oldView, ViewGroup parent) 
	{
		View view = oldView;
		ViewHolder _holder = null;
		
			if(products == null) return null;
			if(position >= products.size()) return null;

			if (view == null)
			{
				view = PrefsHolder.getInstance().getLayoutInflater().inflate(getCellLayoutID(), parent, false);
				_holder = new ViewHolder();
				view.setTag(_holder);
				_holder.titleView = (TextView) view.findViewById(R.id.productNameTextView);
				_holder.qtyView = (TextView) view.findViewById(R.id.qtyTextView);
				_holder.priceView = (TextView) view.findViewById(R.id.refPriceTextView);
				_holder.mvView = (TextView) view.findViewById(R.id.mvTextView);
				_holder.ccyView = (TextView) view.findViewById(R.id.ccyTextView);
			}
			else
			{
				_holder = (ViewHolder) view.getTag();
				if (_holder == null)
				{
					DebugLog.concat("_holderisnull: why " , position);
				}
			}
			
			// Texts are blanked before binding so a recycled row keeps no value from an earlier
			// position.
			_holder.product = products.get(position);
			_holder.titleView.setText("");
			_holder.qtyView.setText("");
			_holder.priceView.setText("");
			_holder.mvView.setText("");
			_holder.ccyView.setText("");
			
			bindHolder(_holder);

			// Even positions take table colour 2 and odd ones colour 1, alternating shades down
			// the list.
			if(position%2 == 0){
				view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_2));
			}else{
				view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_general_table_colour_1));
			}
			return view;
	}
	
	
	public int getCellLayoutID()
	{
		return R.layout.cell_sec_account_portfolio;
	}
	

	protected void bindHolder(ViewHolder holder) 
	{
		String pairedProdName = "";
		String qtyView = "";
		String mvView = "";
		String ccyView = "";
		String priceView = "";

		pairedProdName = String.format("%s %s\r\n%s",
					holder.product.exchange_code, holder.product.product_code, 
					holder.product.product_name);
		
		holder.titleView.setText(pairedProdName);
		
		// Raw quantity mode shows the string exactly as received; otherwise it is passed through
		// formatStringThree.
		if (ExtendedApplication.showRawQuantity) {
			holder.qtyView.setText(holder.product.qty);			
		}else {
			qtyView = CommonUtils.formatStringThree(holder.product.qty);
			holder.qtyView.setText(qtyView);			
		}
		
		// debug text, built but not used
		DebugLog.builder("_holder.product.avg_cost").append(holder.product.avg_cost).toString();
		
		
		// The price line depends on the running app's package name: some packages show the price
		// only, one adds market value beneath it, and all others show price over average cost.
		if(ExtendedApplication.getCurrentActivity().getPackageName().equals("hk.com.lanberel.posang.trade")){
			holder.priceView.setText(holder.product.price);			
		}
		else if(ExtendedApplication.getCurrentActivity().getPackageName().equals("hk.com.lanberel.sungrow.trade")){
			holder.priceView.setText(holder.product.price + "/\n" + holder.product.mv);			
		}
		else if(ExtendedApplication.getCurrentActivity().getPackageName().equals("hk.com.lanberel.ajsec.trade")){
			holder.priceView.setText(holder.product.price);			
		}
		else{
			priceView = String.format("%s/\n%s",(holder.product.price),(holder.product.avg_cost));
			holder.priceView.setText(priceView);			
		}
		
		mvView = CommonUtils.formatStringTwo(holder.product.mv);
		holder.mvView.setText(mvView);			
		
		ccyView = holder.product.ccy;
		holder.ccyView.setText(ccyView);				

		// When this flag is set, the price and market value set above are overwritten with three
		// decimals and digit grouping, so 1234.5 becomes "1,234.500" in an English locale.
		if(ExtendedApplication.getInstance().touchIdFlag){
			DecimalFormat decim = new DecimalFormat("###,###,###,###,##0.000");
			holder.priceView.setText(decim.format(Double.parseDouble(holder.product.price)));
			holder.mvView.setText(decim.format(Double.parseDouble(holder.product.mv)));
		}
	}

	/**
	 * Declared here so this adapter's rows use their own holder type; inside this class it hides
	 * the parent's ViewHolder.
	 */
	public static class ViewHolder
	{
		public portfolio_response_product product;
		public TextView titleView;
		public TextView qtyView;
		public TextView priceView;
		public TextView mvView;
		public TextView ccyView;
	}
	
	
	
}
