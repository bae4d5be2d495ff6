/*
 * Inflates a layout, applies the stored language to the hosting Activity, and then places a new
 * AccountModel fragment into the pinlist_main container.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.boa.trade.R;

/**
 * @Class Name LanberelPinListView
 * @Description Pin List View
 */
 public class LanberelPinListView extends FrameLayout {
 	public LanberelPinListView(Context context){
 		super(context);
 		initView();
 	}
 	
 	public LanberelPinListView (Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    public LanberelPinListView (Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView();
    }
 
	private void initView() {
		inflate(getContext(), R.layout.lanberel_view_pinlist, this);
		showPinList();
		
	}
	
	/**
	 * The language is applied before the transaction so the fragment is built with it. Each call
	 * adds another back-stack entry, and the context must be an Activity for the casts.
	 */
	public void showPinList(){
		int language = AppUtils.getInstance().getIntPref(this.getContext(), AppUtils.languageKey);
        AppUtils.getInstance().setLanguage((Activity)this.getContext(), language);
        
        AccountModel fragment = new AccountModel();
		FragmentTransaction transaction = ((Activity)this.getContext()).getFragmentManager().beginTransaction();
        transaction.replace(R.id.pinlist_main, fragment);
        transaction.addToBackStack(null);
        transaction.commit();	
	}
		
 }
