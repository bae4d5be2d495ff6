/*
 * Feeds a ListView with one row per CashPortfolioResponse, showing its portfolioCode as the title
 * and its portfolioName as the value. getView binds each row in a fixed order. It first resets the
 * value colour, then applies the colouring rules switched on by ExtendedApplication flags. Next it
 * decides which rows show an arrow image, and finally wires the total-cash row to a nested
 * cash-position list that opens and closes below it. Rows are told apart only by comparing their
 * title text with localised strings from AppLanguage, so titles must match those strings exactly.
 */
package hk.com.lanberel.ui.list;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.cashportfolio.CashPortfolioResponse;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.PrefsHolder;
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.portfolio_response_cash;

import java.util.ArrayList;

public class AccountSummaryAdapter extends BaseAdapter {

	/**
	 * Backing rows. The constructor creates this list empty, and setDataObject replaces it with
	 * the caller's own list.
	 */
	private ArrayList<CashPortfolioResponse> entries = null;

	public AccountSummaryAdapter() {
		entries = new ArrayList<CashPortfolioResponse>();
	}

	public void appendDataObject(ArrayList<CashPortfolioResponse> _list) {
		// Adds to whatever list is current, so after setDataObject this also grows the caller's
		// list. Nothing here calls notifyDataSetChanged, so the ListView refreshes only when the
		// caller does.
		entries.addAll(_list);
		String text = "AccountSummaryListEntry appendDataObject : "
				+ entries.size();
	}

	@Override
	public int getCount() {
		// With no list set, the adapter reports no rows.
		if (entries == null) {
			return 0;
		}
		String temp = "AccountSummaryListEntry getCount : " + entries.size();
		return entries.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ArrayList<CashPortfolioResponse> e = entries;

		// A null list or an out-of-range position returns no view instead of throwing.
		if (e == null) {
			return null;
		}
		if (position >= e.size()) {
			return null;
		}

		// Only a fresh row is inflated. A recycled convertView keeps its old colours, visibility
		// and listeners, which the steps below reset or overwrite.
		if (convertView == null) {
			LayoutInflater inflater = PrefsHolder.getInstance()
					.getLayoutInflater();
			row = inflater.inflate(R.layout.cell_account_summary, parent, false);
		}

		LinearLayout cellTopLayout = (LinearLayout) row
				.findViewById(R.id.cellTopLayout);
		final TextView cellValueTextView = (TextView) row
				.findViewById(R.id.cellValueTextView);
		final TextView cellTitle = (TextView) row
				.findViewById(R.id.cellTitleTextView);
		final ImageView cellValueImageView = (ImageView) row
				.findViewById(R.id.cellValueImageView);
		final ViewGroup topLayout = (ViewGroup) row
				.findViewById(R.id.cellTopLayout);
		final View bottomLayout = (View) row
				.findViewById(R.id.cellBottomLayout);
		final LinearLayout cellTopLayout_final = (LinearLayout) row
				.findViewById(R.id.cellTopLayout);

		CashPortfolioResponse entry = entries.get(position);
		final String roleType = entry.portfolioCode;
		String roleValue = entry.portfolioName;
		final ArrayList<portfolio_response_cash> roleCashValue = entry.cashPositions;

		/* Setting title and value of the row */
		cellTitle.setText(roleType);
		cellValueTextView.setText(roleValue);
		// The first time a row is bound, the layout's original text colours are cached in the tag.
		// Each later bind restores them, so a colour set for a previous entry does not carry over
		// to a recycled row.
		if (cellValueTextView.getTag() == null) {
			cellValueTextView.setTag(cellValueTextView.getTextColors());
		}
		cellValueTextView.setTextColor((ColorStateList) cellValueTextView.getTag());

		final Context context = ExtendedApplication.getAppContext();

		// The value is read with commas removed. Exactly 0 keeps the restored colour, above 1E-12
		// takes the theme's up colour, and below -1E-12 takes the down colour; for example
		// "1,250.00" parses to 1250.0 and turns up-coloured. A nonzero value inside that band,
		// such as 1E-15, gets colour 0.
		if (ExtendedApplication.colourAccountSummaryValues) {
			if (UiHelper.isNumeric(roleValue)) {

				int mColor;
				if (Double.parseDouble(roleValue.replace(",", "")) == 0) {
					mColor = cellValueTextView.getCurrentTextColor();
				} else if (Double.parseDouble(roleValue.replace(",", "")) > 1E-12) {
					mColor = ThemeManager.getInstance().getUpTextColour();
				} else if (Double.parseDouble(roleValue.replace(",", "")) < -1E-12) {
					mColor = ThemeManager.getInstance().getDownTextColour();
				} else
					mColor = 0;
				cellValueTextView.setTextColor(mColor);
			}
		}
		if (ExtendedApplication.showMarginRatioPercent) {
			if (cellTitle.getText().toString()
					.equals(AppLanguage.getInstance().getStringRes(R.string.accountsummary_today_margin_ratio))) {
				try {
					// Values up to 80 turn red: 80 and 79.5 do, 80.01 does not, because the
					// threshold sits just above 80. An unparsable value keeps its colour, and the
					// percent sign is appended either way.
					if (Double.parseDouble(UiHelper.removeCommas(roleValue)) < 80.000000000001) {
						cellValueTextView.setTextColor(context.getResources().getColor(R.color.red));
					}
				} catch (NumberFormatException nfe) {
				}
				cellValueTextView.setText(cellValueTextView.getText().toString() + "%");
			}
		}
		// For the surplus call row, this overrides any colour set above. Positive amounts turn
		// blue, negative ones red, and values within 1E-12 of zero keep their colour.
		if (ExtendedApplication.colourSurplusCallAmount) {
			if (cellTitle
					.getText()
					.toString()
					.equals(AppLanguage.getInstance().getStringRes(R.string.accountsummary_today_surplus_call_amt))) {
				try {
					if (Double.parseDouble(UiHelper.removeCommas(roleValue)) > 1E-12) {
						cellValueTextView.setTextColor(context.getResources().getColor(
								R.color.Blue));
					} else if (Double.parseDouble(roleValue.replace(",", "")) < -1E-12) {
						cellValueTextView
								.setTextColor(context.getResources().getColor(
										R.color.red));
					}
				} catch (NumberFormatException nfe) {
				}
			}
		}

		// Only the currency row and rows whose title contains the total-cash text show the image.
		// Every other row hides it, so a recycled row does not keep an arrow it no longer needs.
		if (cellTitle.getText().toString()
				.equals(AppLanguage.getInstance().getStringRes(R.string.accountsummary_currency))
				|| cellTitle.getText().toString()
						.contains(AppLanguage.getInstance().getStringRes(R.string.accountsummary_total_cash))) {
			cellValueImageView.setVisibility(ImageView.VISIBLE);
		} else {
			cellValueImageView.setVisibility(ImageView.GONE);
		}

		if (cellTitle.getText().toString()
				.equals(AppLanguage.getInstance().getStringRes(R.string.accountsummary_currency))) {
			// The currency row gets the localised equivalent suffix appended unless
			// hideCurrencyEquivalent is set.
			if (ExtendedApplication.hideCurrencyEquivalent) {
				cellValueTextView.setText(cellValueTextView.getText().toString());
			} else {
				cellValueTextView.setText(cellValueTextView.getText().toString().toString()
						+ AppLanguage.getInstance().getStringRes(R.string.accountsummary_eqv));
			}
		}

		/* Hide the extra layout */
		bottomLayout.setVisibility(View.GONE);

		// only the total cash row has an arrow (image)
		if (cellValueImageView != null && cellTitle.getText().toString().contains(AppLanguage.getInstance().getStringRes(R.string.accountsummary_total_cash))) {
			// The bottom layout was collapsed just above, so every bind, including a recycled row,
			// starts closed. The nested list is filled in a Runnable posted to the top layout, so
			// it runs later on the UI thread, after this binding returns.
			if ((roleCashValue != null) && (cellTopLayout_final != null)) {
				final View row_final = row;

				cellTopLayout_final.post(new Runnable() {
					@Override
					public void run() {

						ListView cashPosList = (ListView) row_final.findViewById(R.id.cash_posListView);
						// A fresh adapter is built on each posted run, so cash positions are never
						// appended twice into one list.
						AccountCashListAdapter cashPosListAdapter = new AccountCashListAdapter();

						// size the list view by its number of rows
						ViewGroup.LayoutParams params = cashPosList.getLayoutParams();
						// The height is fixed at 100 pixels per cash position; for example, three
						// positions give 300.
						params.height = roleCashValue.size() * 100;
						cashPosList.setLayoutParams(params);

						// add data into listview
						for (int i = 0; i < roleCashValue.size(); i++) {
							cashPosListAdapter.addItem(roleCashValue.get(i));
						}
						cashPosList.setAdapter(cashPosListAdapter);
						cashPosListAdapter.notifyDataSetChanged();
					}

				});

			}

			/* Create the callback listener for the view cell buttons */
			cellValueImageView.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					LayoutTransition transitioner;
					// A LayoutTransition with CHANGE_APPEARING lets the top layout animate as the
					// bottom part appears. A failure here is only printed, so the toggle below
					// still runs.
					try {
						transitioner = new LayoutTransition();
						transitioner.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
						topLayout.setLayoutTransition(transitioner);
					} catch (Throwable e) {
						e.printStackTrace();
					}

					// Toggles the bottom layout and swaps the arrow image: the close icon while
					// open, the open icon while collapsed.
					int flag = bottomLayout.getVisibility();
					if (flag == View.VISIBLE) {
						cellValueImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ordersummary_open));
						bottomLayout.setVisibility(View.GONE);
					} else {
						cellValueImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ordersummary_close));
						bottomLayout.setVisibility(View.VISIBLE);
					}
				}

			});
		}

		return row;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list appear here and
	 * appendDataObject adds into it.
	 */
	public void setDataObject(ArrayList<CashPortfolioResponse> _list) {
		entries = _list;

		String text = "AccountSummaryListEntry setDataObject : "
				+ entries.size();
	}
}
