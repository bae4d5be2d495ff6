/*
 * Subclass of DisclaimerActivity with its own layouts. When the agree-on-the-right setting is
 * exactly "Y", it uses activity_de_disclaimer. Any other value, null, or an exception while
 * reading the setting gives activity_de_disclaimer_2.
 */
package hk.com.lanberel.ui.activity;

import android.os.Bundle;

import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;

public class DeDisclaimerActivity extends DisclaimerActivity {

	@Override
	public int getLayoutResourceId() {

		try {
			if (SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight != null &&
					SessionManager.getInstance().getUserSetting().LoginDisclaimerAgreeButtonRight.equals("Y"))
				return R.layout.activity_de_disclaimer;
		} catch (Throwable e) {

		}

		return R.layout.activity_de_disclaimer_2;
	}

	/**
	 * This is empty, so the parent's header restyling with the theme color is skipped for this
	 * layout.
	 */
	@Override
	public void initContent(Bundle savedInstanceState) {

	}
}
