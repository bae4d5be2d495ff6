/*
 * Handles a tap in the period dialog. For choice 0 or 1, it closes the dialog and copies the
 * matching label from the runnable's periods array onto the select button of the row that opened
 * the dialog. Any other index is ignored, and the dialog stays open.
 */
package hk.com.lanberel.ui.list;

import android.content.DialogInterface;

class PeriodChoiceListener implements DialogInterface.OnClickListener {
	/**
	 * Holds the period labels and, through its clickListener, the holder of the row whose button
	 * was tapped.
	 */
	final PeriodDialogRunnable runnable ;
	PeriodChoiceListener(PeriodDialogRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ( which == 0) {
			dialog.dismiss() ;
			runnable.clickListener.holder.selectButton.setText(runnable.periods[0]);
		} else if ( which == 1) {
			dialog.dismiss();
			runnable.clickListener.holder.selectButton.setText(runnable.periods[1]);
		}
	}
}
