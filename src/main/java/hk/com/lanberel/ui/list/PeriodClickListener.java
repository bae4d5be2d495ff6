/*
 * Opens the period choice dialog when a finance row's select button is tapped, by posting a
 * PeriodDialogRunnable to the main thread with a 100 ms delay.
 */
package hk.com.lanberel.ui.list;

import android.view.View;

import hk.lanberel.ketradepro.util.AppContext;

class PeriodClickListener implements View.OnClickListener {
	final MarketFinanceAdapter.FinanceViewHolder holder;

	PeriodClickListener(MarketFinanceAdapter marketFinanceAdapter, MarketFinanceAdapter.FinanceViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// These are the two labels offered; PeriodChoiceListener maps choices 0 and 1 straight
		// onto them, and index 0 starts preselected.
		final String[] periods = { "全年", "半年" };
		AppContext.postOnMainThreadDelayed( new PeriodDialogRunnable(this, periods, 0), 100L);
	}
}
