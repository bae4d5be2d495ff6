/*
 * Shows one order in detail and lists its trades below. The screen is built from an
 * OrderInputOrderModel passed in the launching intent. onCreate fills the header through the
 * history list's cell holder and enables the update and cancel buttons from OrderHelper checks. It
 * binds the trades list and can colour the status label. Update and cancel both open
 * OrderConfirmationDialogFragment with this activity as its callback, and a confirmation closes
 * the screen.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.dialog.KeyValueInputListDialogFragment;
import hk.com.lanberel.ui.fragment.dialog.OrderConfirmationDialogFragment;
import hk.com.lanberel.ui.list.OrderHistoryAdapter;
import hk.com.lanberel.ui.list.OrderTradesAdapter;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.order_history;

public class SecOrderTradesActivity 
	extends ExtendedActivity
	implements KeyValueInputListDialogFragment.ConfirmationCallback, ConnectionListener
{
	/**
	 * This is the intent extra key under which the caller must put the OrderInputOrderModel; it is
	 * prefixed with the package name.
	 */
	public static String orderInputModelKey = ExtendedApplication.getAppContext().getPackageName() + ".ORDER_INPUT_MODEL";
	
	/**
	 * The order being shown is read once in onCreate and shared by the header, the buttons, the
	 * trades adapter and both dialogs.
	 */
	private OrderInputOrderModel orderInputModel;
    
    private OrderTradesAdapter tradesAdapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		// The screen registers itself with the session in onCreate, and no override here clears
		// the registration.
		SessionManager.getInstance().setCallback(SecOrderTradesActivity.this);
		SessionManager.getInstance().setUIContext(SecOrderTradesActivity.this);

		backButton = (Button)findViewById(R.id.de_ordertrade_backActionButton);
		// The back button is shown and made to finish the screen only in the build with this
		// package name; in every other build it is hidden when the layout has it.
		if(getPackageName().toString().equals("hk.com.lanberel.kdf.trade.de")){
			if(backButton!=null){
				backButton.setVisibility(View.VISIBLE);
				backButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
			}
		}else {
			if(backButton!=null)
				backButton.setVisibility(View.GONE);
		}	
		
		// The launcher must supply extras holding a model under orderInputModelKey. Missing extras
		// throw here, and a missing model makes later uses such as orderInputModel.trades throw.
		orderInputModel = ((OrderInputOrderModel)getIntent().getExtras().get(orderInputModelKey));
		
		findViewById(R.id.updateOrderButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Update passes "1" to the dialog while cancel passes "2"; apart from that the two
                // buttons open the same dialog with the same model and callback.
                OrderConfirmationDialogFragment orderConfirmationDialogFragment = OrderConfirmationDialogFragment.newInstance(orderInputModel, "1");
                orderConfirmationDialogFragment.setCallback(SecOrderTradesActivity.this);
                orderConfirmationDialogFragment.show(getFragmentManager(), "");
            }
        });
        
        findViewById(R.id.cancelOrderButton).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                OrderConfirmationDialogFragment orderConfirmationDialogFragment = OrderConfirmationDialogFragment.newInstance(orderInputModel, "2");
                orderConfirmationDialogFragment.setCallback(SecOrderTradesActivity.this);
                orderConfirmationDialogFragment.show(getFragmentManager(), "");
            }
        });
        
        // The history list's cell holder is reused to fill this screen's header views from the one
        // order, so the header shows the same fields as a history row.
        OrderHistoryAdapter.CellHolder historyTextCellHolder = new OrderHistoryAdapter.CellHolder();
        
        historyTextCellHolder.order = orderInputModel;

        historyTextCellHolder.codeLabel = (TextView) findViewById(R.id.cellTextView1_1);
        historyTextCellHolder.statusLabel = (TextView) findViewById(R.id.cellTextView1_2);
        historyTextCellHolder.subtitleLabel = (TextView) findViewById(R.id.cellTextView1_4);
        historyTextCellHolder.contractSizeLabel = (TextView) findViewById(R.id.cellTextView1_5);

        historyTextCellHolder.qtyPriceLabel = (TextView) findViewById(R.id.cellTextView2_1);
        historyTextCellHolder.productNameLabel = (TextView) findViewById(R.id.cellTextView2_3);
        historyTextCellHolder.filledLabel = (TextView) findViewById(R.id.cellTextView1_2_below);

        historyTextCellHolder.typeLabel = (TextView) findViewById(R.id.cellTextView3_1);
        historyTextCellHolder.validityLabel = (TextView) findViewById(R.id.cellTextView3_2);

        historyTextCellHolder.orderNoLabel = (TextView) findViewById(R.id.cellTextView4_1);
        historyTextCellHolder.timeLabel = (TextView) findViewById(R.id.cellTextView4_2);

        historyTextCellHolder.holdReleaseLabel = (TextView) findViewById(R.id.cellTextView5_1);
        historyTextCellHolder.t1Label = (TextView) findViewById(R.id.cellTextView5_2);
        
        historyTextCellHolder.avgPriceLabel = (TextView) findViewById(R.id.avgPriceTextView);
        historyTextCellHolder.unfilledLabel = (TextView) findViewById(R.id.cellTextView2_2);
        
        historyTextCellHolder.conditionIndicator = (ImageView) findViewById(R.id.condTradeIndicator);
        
        historyTextCellHolder.bottomLayout = findViewById(R.id.cellBottomLayout);
        historyTextCellHolder.topLayout = (ViewGroup) findViewById(R.id.cellTopLayout);
        
        Button updateOrderButton = (Button)findViewById(R.id.updateOrderButton);
        Button cancelOrderButton = (Button)findViewById(R.id.cancelOrderButton);
        
        historyTextCellHolder.clearTexts();
        
        historyTextCellHolder.fillViews();
        
        // Update is enabled by isVisibleUpdate and cancel by isActiveOrder, so each button can be
        // enabled or disabled on its own.
        boolean isUpdateEnabled = OrderHelper.getInstance().isVisibleUpdate(historyTextCellHolder.order);
        boolean isCancelEnabled = OrderHelper.getInstance().isActiveOrder(historyTextCellHolder.order);
        
        updateOrderButton.setEnabled(isUpdateEnabled);
        // A disabled button is drawn at alpha 0.5 and an enabled one at full opacity 1.0.
        if (isUpdateEnabled == true)
        {
        	updateOrderButton.setAlpha(1.0f);
        }
        else
        {
        	updateOrderButton.setAlpha(0.5f);
        }

        cancelOrderButton.setEnabled(isCancelEnabled);
        if (isCancelEnabled == true)
        {
        	cancelOrderButton.setAlpha(1.0f);
        }
        else
        {
        	cancelOrderButton.setAlpha(0.5f);
        }
        
        // This happens only when the background is a plain ColorDrawable. Its colour is copied
        // into a BorderDrawable with all four borders shown, and any other background is left
        // unchanged.
        if(updateOrderButton.getBackground()instanceof ColorDrawable){
            int color = ((ColorDrawable)updateOrderButton.getBackground()).getColor();
            BorderDrawable borderDrawable = new BorderDrawable();
            borderDrawable.setFillColor(color);
            borderDrawable.setBorderVisibility(true, true, true, true);
            updateOrderButton.setBackgroundDrawable(borderDrawable);

            
        }
            
        if(cancelOrderButton.getBackground()instanceof ColorDrawable){
            int color =((ColorDrawable)cancelOrderButton.getBackground()).getColor();
            BorderDrawable borderDrawable = new BorderDrawable();
            borderDrawable.setFillColor(color);
            borderDrawable.setBorderVisibility(true, true, true, true);
            cancelOrderButton.setBackgroundDrawable(borderDrawable);
        }
        
        
        ListView orderTradesListView = (ListView)findViewById(R.id.orderTradesListView);
        
        // The adapter receives the whole order model rather than just its trades list.
        tradesAdapter = new OrderTradesAdapter();
		tradesAdapter.setDataObject(orderInputModel);
		
		String tradesLog = "orderInputOrderModel : " + orderInputModel.trades;
		if (orderInputModel.trades != null)
		{
			String tradesCountLog = "orderInputOrderModel : " + orderInputModel.trades.size();
		}
		
		orderTradesListView.setAdapter(tradesAdapter);
		// The adapter was set just above with its data already in place, so the list is refreshed
		// from it straight away.
		tradesAdapter.notifyDataSetChanged();
		
		
		// Either flag turns on status colouring. order_status is the receiver of equals, so a null
		// status would throw here. A status not matched below, or either flag off, keeps the
		// layout's colour; for example, NEW gives Goldenrod and CAN gives red.
		if (ExtendedApplication.orderStatusColorsEnabled || ExtendedApplication.orderStatusColorsEnabledAlt)
		{
	        if (orderInputModel.order_status.equals(order_history.OrderFilterType.NEW))
	        {
	        	historyTextCellHolder.statusLabel.setTextColor(getResources().getColor(R.color.Goldenrod));
	        }
	        else if (orderInputModel.order_status.equals(order_history.OrderFilterType.WA))
	        {
	        	historyTextCellHolder.statusLabel.setTextColor(getResources().getColor(R.color.Cyan));
	        }
	        else if (orderInputModel.order_status.equals(order_history.OrderFilterType.PRO))
	        {
	        	historyTextCellHolder.statusLabel.setTextColor(getResources().getColor(R.color.LightGrey));
	        }
	        else if (orderInputModel.order_status.equals(order_history.OrderFilterType.Q))
	        {
	        	historyTextCellHolder.statusLabel.setTextColor(getResources().getColor(R.color.Orange));
	        }
	        else if (orderInputModel.order_status.equals(order_history.OrderFilterType.PEX))
	        {
	        	historyTextCellHolder.statusLabel.setTextColor(getResources().getColor(R.color.Green));
	        }
	        else if (orderInputModel.order_status.equals(order_history.OrderFilterType.FEX))
	        {
	        	historyTextCellHolder.statusLabel.setTextColor(getResources().getColor(R.color.DarkSeaGreen));
	        }
	        else if (orderInputModel.order_status.equals(order_history.OrderFilterType.CAN))
	        {
	        	historyTextCellHolder.statusLabel.setTextColor(getResources().getColor(R.color.red));
	        }
	        else if (orderInputModel.order_status.equals(order_history.OrderFilterType.REJ))
	        {
	        	historyTextCellHolder.statusLabel.setTextColor(getResources().getColor(R.color.Pink));
	        }
		}
    }

	@Override
    public void onStarted(){
        
    }
	
    /**
     * Confirming either dialog closes this detail screen.
     */
    @Override
    public void onConfirmed()
    {
        finish();
    }
    
    /**
     * Cancelling the dialog leaves the screen open with nothing changed.
     */
    @Override
    public void onCancelled()
    {
        
    }
	
    
    @Override
    public void onFragmentViewCreated(Fragment fragment)
    {
    }

    @Override
    public void initContent(Bundle savedInstanceState)
    {
        
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.activity_sec_ordertrades;
    }
    
    @Override
    public void onMessageResult(ProtocolMessage message, int messageType, int ack)
    {
        
    }
    
    @Override
    public boolean handleAction(int actionId, int arg1, Object arg2)
    {
        return false;
    }

	/**
	 * The back button is assigned in onCreate and stays null when the layout has no
	 * de_ordertrade_backActionButton.
	 */
	Button backButton;
	
    @Override
    public void onResponse2(final XmlRequestPacket request, final XMLApiResponseMessage responseMessage, final int ack)
    {
    	String log = "SecOrderTradesActivity : onClick messageReceviedForRequest : " + responseMessage;
    }
}
