/*
 * Builds and shows a single-choice AlertDialog on ExtendedApplication's current context, listing
 * the periods with the selected index checked, and sends taps to a PeriodChoiceListener that
 * reaches the tapped row through clickListener.
 */
package hk.com.lanberel.ui.list;

import android.app.AlertDialog;

import hk.com.lanberel.ExtendedApplication;

class PeriodDialogRunnable implements Runnable{
	final PeriodClickListener clickListener;
	final String[] periods;
	final int selected;
	PeriodDialogRunnable(final PeriodClickListener adapterhodler, final String[] periods, final int selected) {
		this.clickListener = adapterhodler ;
		this.periods = periods;
		this.selected = selected;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(ExtendedApplication.getCurrentContext()).setSingleChoiceItems(periods, selected,
				new PeriodChoiceListener(this)).create().show();
	}
}
