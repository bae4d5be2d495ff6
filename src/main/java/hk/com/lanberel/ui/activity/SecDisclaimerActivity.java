/*
 * Keeps all the behaviour of DisclaimerActivity and only chooses which of two disclaimer layouts
 * to inflate.
 */
package hk.com.lanberel.ui.activity;

import android.os.Bundle;

import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;

public class SecDisclaimerActivity
    extends DisclaimerActivity
{
    @Override
	public int getLayoutResourceId()
    {
		// Only the exact value "Y" selects activity_sec_disclaimer; a null value, any other value,
		// or any exception while reading the setting falls through to activity_sec_disclaimer_2.
		try {
			if (SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight != null 
					&& SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight.equals("Y"))
				return R.layout.activity_sec_disclaimer;
		} catch (Throwable e) {
		}
		return R.layout.activity_sec_disclaimer_2;
		
	}
	@Override
	public void initContent(Bundle savedInstanceState) {
		
	}
}
