/*
 * Runs a fund deposit and withdrawal form. onCreateView inflates the layout, and onActivityCreated
 * looks up each widget, which may be absent, attaches listeners and fills defaults through
 * resetFormDefaults. Bank, client account and currency choices come from the SessionManager
 * singleton. The deposit and withdrawal method lists depend on the host package name and on
 * ExtendedApplication.showFpsDeposit. The send button checks the amount, then either opens a web
 * payment activity or posts a cash-in request through TradeRequestSender. Replies reach
 * onResponse2 only while this fragment is the session callback: a matching success reply resets
 * the form, and currency replies fill the balance labels.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.FundIOListActivity;
import hk.com.lanberel.ui.activity.SecWebViewPPSActivity;
import hk.com.lanberel.ui.fragment.dialog.DateTimePickerDialogFragment;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.cash_io_enq_response;
import hk.com.lanberel.xml.model.maximum_withdraw_balance_response;
import hk.com.lanberel.xml.model.response;
import hk.com.lanberel.xml.model.show_ccy_enq_response;

import base.app.debug.util.DebugLog;

import java.util.Locale;

@SuppressWarnings( { "deprecation", "ucd" })
public class FundDepositFragment extends ExtendedFragment implements
		ConnectionListener, View.OnClickListener, TextView.OnEditorActionListener {

	private CheckBox withdrawAllCheckBox;
	private TextView depositNotesText;
	// 1-based position of the last withdrawal option picked in the dialog (index + 1), public so
	// code outside this fragment can read it.
	public int withdrawalMethodIndex;
	private Button clientBankAccSelectButton;
	private Button clientCCYSelectButton;
	private Button bankaccSelectButton;
	private Button depositMethodButton;
	private Button withdrawalMethodButton;
	private Button depositTimeButton;
	private Button showHistoryButton;
	private Button sendButton;
	private EditText amountEditText;
	private EditText chequeNoEditText;
	private EditText remarkEditText;
	// Message number returned by placeCashIn. onResponse2 treats a success reply as finishing this
	// form only when its msgnum equals this value. It stays null until the first send.
	protected String pendingMsgNum = null;

	// Currency text picked in the currency dialog, stored as shown in the list.
	private String selectedCcy;

	// 1-based position of the chosen deposit method. It starts at 1 to match the first option that
	// resetFormDefaults shows, and it is sent as the last placeCashIn argument in the first
	// package branch of sendDeposit.
	public int depositType = 1;
	// Set by the withdraw-all checkbox. While true, each currency balance reply also copies the
	// withdrawal balance into the amount field.
	private boolean withdrawAll = false;

	// The list depends on the host package name and the FPS flag. Order matters: depositType is
	// the picked position plus one, and resetFormDefaults shows entry 0 as the default.
	private String[] getDepositMethodOptions() {

		if (getActivity().getPackageName().toString()
				.equals("com.example.clienta.app")) {
			return new String[] {
					getString(R.string.funddeposit_in_kimeng_atm_text),
					getString(R.string.funddeposit_in_kimeng_transfer_text),
					getString(R.string.funddeposit_in_kimeng_cheque_text),
					getString(R.string.funddeposit_in_kimeng_online_text),
					getString(R.string.funddeposit_in_kimeng_pps_text), };
		} else if (getActivity().getPackageName().toString()
				.equals("com.example.clientb.app")) {
			return new String[] { getString(R.string.funddeposit_in_tr_text) };
		} else {
			if (ExtendedApplication.showFpsDeposit) {
				return new String[] {
						getString(R.string.funddeposit_in_tr_text),
						getString(R.string.funddeposit_in_chq_text),
						getString(R.string.funddeposit_in_fps_text) };
			}
			return new String[] { getString(R.string.funddeposit_in_tr_text),
					getString(R.string.funddeposit_in_chq_text),
					getString(R.string.funddeposit_in_other_text) };
		}
	}

	// With the FPS flag on there are two entries, otherwise three. withdrawalMethodIndex follows
	// the position in whichever list was shown.
	private String[] getWithdrawalMethodOptions() {
		if (ExtendedApplication.showFpsDeposit) {
			return new String[] { getString(R.string.funddeposit_in_tr_text),
					getString(R.string.funddeposit_out_chq_text) };
		}
		return new String[] { getString(R.string.funddeposit_in_tr_text),
				getString(R.string.funddeposit_in_chq_text),
				getString(R.string.funddeposit_in_other_text) };
	}

	// These accessors return the widgets found in onActivityCreated. Each is null before that call
	// or when the layout has no such view.
	public EditText getAmountEditText() {
		return amountEditText;
	}

	public Button getBankaccSelectButton() {
		return bankaccSelectButton;
	}

	public EditText getChequeNoEditText() {
		return chequeNoEditText;
	}

	public Button getClientBankAccSelectButton() {
		return clientBankAccSelectButton;
	}

	public Button getClientCCYSelectButton() {
		return clientCCYSelectButton;
	}

	public Button getDepositMethodButton() {
		return depositMethodButton;
	}

	public Button getDepositTimeButton() {
		return depositTimeButton;
	}

	public EditText getRemarkEditText() {
		return remarkEditText;
	}

	public Button getSendButton() {
		return sendButton;
	}

	public Button getShowHistoryButton() {
		return showHistoryButton;
	}

	public Button getWithdrawalMethodButton() {
		return withdrawalMethodButton;
	}

	/**
	 * Send the funds deposit request
	 */
	@SuppressWarnings("boxing")
	protected void sendDeposit() throws Exception {

		// Get bank a/c data from the BankMaster
		Integer bankIndex = ((Integer) bankaccSelectButton.getTag())
				.intValue();

		// bankIndex comes from the button tag, which is 0 after a reset or the dialog index after
		// a pick. Index 0 keeps the defaults here (empty account and code, currency HKD) and
		// leaves bankBuffer empty. Any other index reads that bank master entry and formats it as
		// "code:ccy:acc", for example "004:HKD:123456".
		String bankAcc = "";
		String ccy = "HKD";
		String bankCode = "";
		StringBuffer bankBuffer = new StringBuffer("");
		if (bankIndex != 0) {
			SessionManager.getInstance().getBankMaster().bank.get(bankIndex);
			bankAcc = SessionManager.getInstance().getBankMaster().bank.get(bankIndex).bank_acc;
			ccy = SessionManager.getInstance().getBankMaster().bank.get(bankIndex).ccy;
			bankCode = SessionManager.getInstance().getBankMaster().bank.get(bankIndex).bank_code;
			bankBuffer.append(String.format(Locale.ENGLISH, "%s:%s:%s",
					bankCode, ccy, bankAcc));
		}

		// Sent as typed text. validateForm has already trimmed it and checked that it parses above
		// zero.
		String amount = this.amountEditText.getText().toString();

		// Builds a readable summary with one CRLF-terminated line per field, passed to placeCashIn
		// as free text alongside the structured arguments.
		StringBuffer b = new StringBuffer("");
		b.append(String.format("bankAcc        : %s \r\n", bankAcc));
		b.append(String.format("depositMethod        : %s \r\n",
				this.depositMethodButton.getText()));
		b.append(String.format("depositTime        : %s \r\n",
				this.depositTimeButton.getText()));
		b.append(String.format("chequeNo        : %s \r\n", this.chequeNoEditText
				.getText()));
		b.append(String.format("remark        : %s \r\n", this.remarkEditText
				.getText()));

		// One package sends the dialog-derived depositType with a fixed tag string. Every other
		// package derives the method code from the button text instead.
		if (getActivity().getPackageName().toString()
				.equals("com.example.clienta.app")) {
			this.pendingMsgNum = TradeRequestSender.getInstance().placeCashIn(
					ccy, amount, b.toString(), bankBuffer.toString(), "clienta",
					depositType);
		} else {
			DebugLog.startLog("this.depositMethodButton.getText() = ").append(
					this.depositMethodButton.getText());
			// Maps the button text to a code: transfer gives 1, cheque 2, other 3. Any other text,
			// such as the FPS option, leaves 0.
			int fund_method = 0;
			if (this.depositMethodButton != null
					&& this.depositMethodButton.getText().equals(
							getString(R.string.funddeposit_in_tr_text))) {
				fund_method = 1;
			} else if (this.depositMethodButton != null
					&& this.depositMethodButton.getText().equals(
							getString(R.string.funddeposit_in_chq_text))) {
				fund_method = 2;
			} else if (this.depositMethodButton != null
					&& this.depositMethodButton.getText().equals(
							getString(R.string.funddeposit_in_other_text))) {
				fund_method = 3;
			}

			// The returned message number is kept so that onResponse2 can recognise the reply to
			// this request.
			this.pendingMsgNum = TradeRequestSender.getInstance().placeCashIn(ccy,
					amount, b.toString(), bankBuffer.toString(), "",
					fund_method);
		}
	}

	/**
	 * Pop up the fund deposit history list
	 */
	protected void showFundIOList() {
		// Opens the fund in/out list filtered to deposits, with the back buttons shown and the
		// drawer button hidden.
		Intent i = new Intent(getActivity(), FundIOListActivity.class);
		i.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
		i.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
		i.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
		i.putExtra(FundIOListFragment.fundIoTypeKey,
				cash_io_enq_response.FundIOType.DEPOSIT);
		getActivity().startActivity(i);
	}

	/**
	 * Check form values before processing
	 */
	protected boolean validateForm() {
		// Writes the trimmed amount back into the field, then rejects any value parseDoubleSafe
		// turns into zero or less, such as "0" or "-5". If the layout has no amount field, this
		// check is skipped.
		if (this.amountEditText != null) {
			this.amountEditText.setText(this.amountEditText.getText()
					.toString().trim());

			double v = CommonUtils.parseDoubleSafe(this.amountEditText
					.getText().toString());
			if (v <= 0) {
				UiHelper.getInstance().showMessage(getActivity(),
						getString(R.string.alertinvalidamount));
				return false;
			}
		}

		// The cheque number and remark are only trimmed in place and never cause a rejection.
		if (this.chequeNoEditText != null) {
			this.chequeNoEditText.setText(this.chequeNoEditText.getText()
					.toString().trim());
		}

		if (this.remarkEditText != null) {
			this.remarkEditText.setText(this.remarkEditText.getText().toString()
					.trim());
		}
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DebugLog.startLog("onActivityCreated").append(getClass().getSimpleName());

		getActivity();

		// getView returns the layout from onCreateView. Any findViewById below can return null
		// when the layout lacks that id, which is why each use is guarded.
		View rootView = getView();
		this.bankaccSelectButton = (Button) rootView
				.findViewById(R.id.bankaccSelectButton);
		this.depositMethodButton = (Button) rootView
				.findViewById(R.id.depositMethodButton);
		this.withdrawalMethodButton = (Button) rootView
				.findViewById(R.id.withdrawalMethodButton);
		this.depositTimeButton = (Button) rootView
				.findViewById(R.id.depositTimeButton);
		this.sendButton = (Button) rootView.findViewById(R.id.sendButton);
		this.showHistoryButton = (Button) rootView
				.findViewById(R.id.showHistoryButton);
		this.clientBankAccSelectButton = (Button) rootView
				.findViewById(R.id.clientBankAccSelectButton);
		this.clientCCYSelectButton = (Button) rootView
				.findViewById(R.id.clientCCYSelectButton);
		this.amountEditText = (EditText) rootView
				.findViewById(R.id.amountEditText);
		this.chequeNoEditText = (EditText) rootView
				.findViewById(R.id.chequeNoEditText);
		this.remarkEditText = (EditText) rootView
				.findViewById(R.id.remarkEditText);

		this.depositNotesText = (TextView) rootView
				.findViewById(R.id.deposit_notes);
		this.withdrawAllCheckBox = (CheckBox) rootView
				.findViewById(R.id.withdrawAllCheckBox);
		// The notes text is chosen by host package first, then by the FPS flag. In every other
		// case the notes are hidden.
		if (depositNotesText != null) {

			if (getActivity().getPackageName().equals("com.example.clientb.app")) {
				depositNotesText.setVisibility(View.VISIBLE);
				depositNotesText.setText(getResources().getString(
						R.string.posang_deposit_notes));

			} else if (ExtendedApplication.showFpsDeposit) {
				depositNotesText.setVisibility(View.VISIBLE);
				depositNotesText.setText(getResources().getString(
						R.string.cssf_deposit_notes));

			} else {
				depositNotesText.setVisibility(View.GONE);
			}
		}

		if (withdrawAllCheckBox != null) {
			withdrawAllCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton checkboxView, boolean flag) {
							// Checking asks for balances in the currency shown now and opens a
							// progress dialog, which the show_ccy reply in onResponse2 closes.
							// That reply also fills the amount while withdrawAll is set.
							// Unchecking only clears the flag, so the amount keeps its value.
							if (flag) {
								withdrawAll = true;
                                TradeRequestSender.getInstance().requestShowCcy(clientCCYSelectButton.getText().toString());
								((ExtendedActivity) getActivity())
										.showProgressDialog();
							} else {
								withdrawAll = false;
							}
						}
					});
		}

		// Initialize object event handlers
		if (this.clientBankAccSelectButton != null) {
			this.clientBankAccSelectButton.setOnClickListener(this);
		}
		if (this.bankaccSelectButton != null) {
			this.bankaccSelectButton.setOnClickListener(this);
		}
		if (this.depositTimeButton != null) {
			this.depositTimeButton.setOnClickListener(this);
		}
		if (this.depositMethodButton != null) {
			this.depositMethodButton.setOnClickListener(this);
		}
		if (this.withdrawalMethodButton != null) {
			this.withdrawalMethodButton.setOnClickListener(this);
		}
		if (this.sendButton != null) {
			this.sendButton.setOnClickListener(this);
		}
		if (this.showHistoryButton != null) {
			this.showHistoryButton.setOnClickListener(this);
		}
		if (this.clientCCYSelectButton != null) {
			this.clientCCYSelectButton.setOnClickListener(this);
		}
		if (this.amountEditText != null) {
			this.amountEditText.setOnEditorActionListener(this);
		}
		if (this.chequeNoEditText != null) {
			this.chequeNoEditText.setOnEditorActionListener(this);
		}
		if (this.remarkEditText != null) {
			this.remarkEditText.setOnEditorActionListener(this);
		}
		if (this.amountEditText != null) {
			this.amountEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				// Changing the text from inside this callback runs the watcher again. The equality
				// checks below stop that loop once the text is stable.
				@Override
				public void afterTextChanged(Editable editable) {
					try {
						String s = editable.toString().trim();
						// The first pass only strips spaces, for example " 12.5" becomes "12.5".
						// The cursor is moved to the end because setText resets it.
						if (!amountEditText.getText().toString().equals(s)) {
							amountEditText.setText(s);
							amountEditText.setSelection(s.length());
						} else {
							// The text is reformatted only when more than two digits follow the
							// decimal point, for example "1.239" has three. A text that fails to
							// parse throws, and the catch below swallows it.
							int pos = s.indexOf('.');
							if (pos != -1 && s.substring(pos + 1).length() > 2) {
								String s2 = CommonUtils
										.formatTwoDecimalsDown(Double
												.parseDouble(s));
								String stringToReplace = "stringToReplace : "
										+ s2 + "<<<>>>>"
										+ editable.toString();
								if (!amountEditText.getText().toString()
										.equals(s2)) {
									amountEditText.setText(s2);
									amountEditText.setSelection(s2.length());
								}
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
		}

		if (getActivity().getPackageName().toString()
				.equals("com.example.clientd.app")) {
			// For one package, pressed and released backgrounds are swapped by hand. Returning
			// false lets the normal click handler still run.
			sendButton.setOnTouchListener(new View.OnTouchListener() {

				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						sendButton.setBackground(getResources().getDrawable(
								R.drawable.sec_login_btn_pressed));
					} else if(event.getAction() == MotionEvent.ACTION_UP) {
						sendButton.setBackground(getResources().getDrawable(R.drawable.sec_login_btn));
					}
					return false;
				}
			});
			showHistoryButton.setOnTouchListener(new View.OnTouchListener() {

				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						showHistoryButton.setBackground(getResources().getDrawable(
								R.drawable.sec_login_btn_pressed));
					} else if(event.getAction() == MotionEvent.ACTION_UP) {
						showHistoryButton.setBackground(getResources().getDrawable(R.drawable.sec_login_btn));
					}
					return false;
				}
			});
		}

		// Runs after the widgets and listeners are in place, filling every selector with its first
		// option and clearing the text fields.
		resetFormDefaults();
	}

	public void onClick(View v) {
		final String[] options;
		// Views are told apart by identity. Each list dialog stores the picked index as the button
		// tag, and sendDeposit reads that tag for the bank account.
		if (v == this.bankaccSelectButton) {
			options = getBankAccOptions();
			// An empty list, for example when the session lookup threw, opens no dialog and leaves
			// the button unchanged.
			if (options.length > 0) {
				UiHelper.getInstance().showListDialog(getActivity(), options,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int index) {

								FundDepositFragment.this.bankaccSelectButton
										.setText(options[index]);
								FundDepositFragment.this.bankaccSelectButton
										.setTag(Integer.valueOf(index));
							}
						});
			}
		} else if (v == this.clientBankAccSelectButton) {
			options = getClientBankAccOptions();
			if (options.length > 0) {
				UiHelper.getInstance().showListDialog(getActivity(), options,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int index) {
								FundDepositFragment.this.clientBankAccSelectButton
										.setText(options[index]);
								FundDepositFragment.this.clientBankAccSelectButton
										.setTag(Integer.valueOf(index));
							}
						});
			}
		} else if (v == this.clientCCYSelectButton) {
			options = getClientCcyOptions();
			if (options.length > 0) {
				UiHelper.getInstance().showListDialog(getActivity(), options,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int index) {
								FundDepositFragment.this.clientCCYSelectButton
										.setText(options[index]);
								FundDepositFragment.this.clientCCYSelectButton
										.setTag(Integer.valueOf(index));
								// A currency pick sends a balance request, plus a
								// maximum-withdrawal request when that feature is enabled, and
								// shows a progress dialog. The show_ccy reply in onResponse2
								// dismisses it.
								FundDepositFragment.this.selectedCcy = options[index];
								TradeRequestSender.getInstance().requestShowCcy(options[index]);
								if (ExtendedApplication.enableMaxWithdrawBalance) {
									TradeRequestSender.getInstance().requestMaximumWithdrawBalance(clientCCYSelectButton.getText().toString());
								}
								((ExtendedActivity) getActivity())
										.showProgressDialog();
							}
						});
			}
		} else if (v == this.depositTimeButton) {
			DateTimePickerDialogFragment f = DateTimePickerDialogFragment
					.newInstance(0);
			DateTimePickerDialogFragment.DateTimeSetListener listener = new DateTimePickerDialogFragment.DateTimeSetListener() {

				public void onDateTimeSet(String date) {
					FundDepositFragment.this.depositTimeButton.setText(date);
				}
			};
			// The listener writes the chosen date-time text straight onto the button. Setting the
			// dialog non-cancelable means it closes only through the picker.
			f.setCallback(listener);

			f.show(getFragmentManager(), "dialog");
			f.setCancelable(false);
		} else if (v == this.depositMethodButton) {
			options = getDepositMethodOptions();
			if (options.length > 0) {
				UiHelper.getInstance().showListDialog(getActivity(), options,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int index) {
								FundDepositFragment.this.depositMethodButton.setText(options[index]);

								// Picking the third option, for example, gives depositType 3.
								depositType = index + 1;
								// In one package, the option that the send button routes to
								// SecWebViewPPSActivity disables the bank, time, cheque and remark
								// inputs. Picking any other option enables them again.
								if (getActivity().getPackageName().toString()
										.equals("com.example.clienta.app")) {
									if (options[index]
											.equals(getString(R.string.funddeposit_in_kimeng_pps_text))) {
										UiHelper.getInstance().setViewEnabled(
												bankaccSelectButton, false);
										UiHelper.getInstance().setViewEnabled(
												depositTimeButton, false);
										UiHelper.getInstance().setViewEnabled(
												chequeNoEditText, false);
										UiHelper.getInstance().setViewEnabled(
												remarkEditText, false);
									} else {
										UiHelper.getInstance().setViewEnabled(
												bankaccSelectButton, true);
										UiHelper.getInstance().setViewEnabled(
												depositTimeButton, true);
										UiHelper.getInstance().setViewEnabled(
												chequeNoEditText, true);
										UiHelper.getInstance().setViewEnabled(
												remarkEditText, true);
									}
								}
							}
						});
			}
		} else if (v == this.withdrawalMethodButton) {
			options = getWithdrawalMethodOptions();
			if (options.length > 0) {
				UiHelper.getInstance().showListDialog(getActivity(), options,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int index) {

								FundDepositFragment.this.withdrawalMethodButton.setText(options[index]);
								withdrawalMethodIndex = index + 1;
							}
						});
			}
		} else if (v == this.sendButton) { //Send the fund deposit request
			// The callback and UI context are registered before sending so that the reply is
			// delivered to onResponse2 of this fragment.
			if (validateForm()) {
				((ExtendedActivity) getActivity()).showProgressDialog();
				SessionManager.getInstance().setCallback(this);
				SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
				try {
					// The web payment option does no server request here. It closes the progress
					// dialog and opens a web activity with the configured URL, HKD and the amount
					// in cents, for example "50.5" becomes 5050.0 and is passed as "5050.0". The
					// amount field is then cleared.
					if (this.depositMethodButton != null
							&& this.depositMethodButton
									.getText()
									.equals(getString(R.string.funddeposit_in_kimeng_pps_text))) {
						((ExtendedActivity) getActivity()).dismissProgressDialog();
						Intent i = new Intent(getActivity(),
								SecWebViewPPSActivity.class);
						i.putExtra(ActionBarFragment.backButtonVisibleExtra,
								true);
						i.putExtra(
								ActionBarFragment.backImageButtonVisibleExtra,
								true);
						i.putExtra(
								ActionBarFragment.leftDrawerButtonVisibleExtra,
								false);
							i.putExtra(SecWebViewPPSActivity.PPS_URL_KEY,
									SessionManager.getInstance().getUserSetting().UrlMobilePPS);
							i.putExtra(SecWebViewPPSActivity.PPS_CCY_KEY, "HKD");
							i.putExtra(SecWebViewPPSActivity.PPS_AMOUNT_KEY,
									"" + (double) Math.round(Double.parseDouble(this.amountEditText.getText().toString())*100));

						getActivity().startActivity(i);
						this.amountEditText.setText("");
					} else {
						this.sendDeposit();
					}

				} catch (Throwable e) {
					e.printStackTrace();
					((ExtendedActivity) getActivity()).dismissProgressDialog();
				}
			}
		} else if (v == this.showHistoryButton) {
			showFundIOList();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_fund_deposit, container, false);
	}

	/**
	 * Virtual keyboard 'Search', 'Done' or enter key action
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Key code 66 is KeyEvent.KEYCODE_ENTER. For the three form fields the keyboard is hidden,
		// and the event is reported as consumed only when the field holds non-blank text.
		// Otherwise false lets default handling continue.
		if ((actionId == EditorInfo.IME_ACTION_SEARCH)
				|| (actionId == EditorInfo.IME_ACTION_DONE)
				|| (event != null && event.getKeyCode() == 66)) {
			if (v == this.amountEditText || v == this.chequeNoEditText
					|| v == this.remarkEditText) {
				AppContext.hideKeyboard((EditText) v);
				if (!StringUtils.isBlank(v.getText().toString())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();

		getArguments();
	}

	@Override
	public void notifyAllChildWillAppear() {
		// Context for responses from Trade Server
		getActivity();

		// Makes this fragment the receiver of trade server replies while it is visible. Sending
		// also registers it again.
		SessionManager.getInstance().setCallback(this);
		SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
	}

	@Override
	public void notifyAllChildWillHidden() {
		// Clear the Trade Server communication context
		SessionManager.getInstance().setCallback(null);
		SessionManager.getInstance().setUIContext(null);
	}

	@Override
	public boolean handleAction(int action, int type, Object context) {
		// Reports every action as handled without doing anything.
		return true;
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
	}

	// Each option helper turns any exception from the session, for example data not yet loaded,
	// into an empty array. The dialogs then do not open and the reset methods show blank text.
	protected String[] getBankAccOptions() {
		try {
			return SessionManager.getInstance().getBankMaster().getBankMasterForDisplay();
		} catch (Throwable e) {
			return new String[] {};
		}
	}

	protected String[] getClientBankAccOptions() {
		try {
			return SessionManager.getInstance().getClientBankAccount()
					.getClientBankAccForDisplay();
		} catch (Throwable e) {
			return new String[] {};
		}
	}

	protected String[] getClientCcyOptions() {
		try {
			return SessionManager.getInstance().getClientCCY().getCCYForDisplay();
		} catch (Throwable e) {
			return new String[] {};
		}
	}

	// Sets every selector tag to 0, shows the first option or blank, and clears the deposit time
	// and all text fields. Clearing the amount runs the text watcher, which leaves an empty string
	// as it is.
	protected void resetFormDefaults() {
		String[] values;
		if (this.clientBankAccSelectButton != null) {
			this.clientBankAccSelectButton.setTag(Integer.valueOf(0));
			values = getClientBankAccOptions();
			if (values.length > 0) {
				this.clientBankAccSelectButton.setText(values[0]);
			} else {
				this.clientBankAccSelectButton.setText("");
			}
		}
		if (this.bankaccSelectButton != null) {
			this.bankaccSelectButton.setTag(Integer.valueOf(0));
			values = getBankAccOptions();
			if (values.length > 0) {
				this.bankaccSelectButton.setText(values[0]);
			} else {
				this.bankaccSelectButton.setText("");
			}
		}
		if (this.clientCCYSelectButton != null) {
			this.clientCCYSelectButton.setTag(Integer.valueOf(0));
			values = getClientCcyOptions();
			if (values.length > 0) {
				this.clientCCYSelectButton.setText(values[0]);
			} else {
				this.clientCCYSelectButton.setText("");
			}
		}
		if (this.depositTimeButton != null) {
			this.depositTimeButton.setText("");
		}
		if (this.depositMethodButton != null) {
			values = getDepositMethodOptions();
			if (values.length > 0) {
				this.depositMethodButton.setText(values[0]);
			} else {
				this.depositMethodButton.setText("");
			}
		}
		if (this.withdrawalMethodButton != null) {
			values = getWithdrawalMethodOptions();
			if (values.length > 0) {
				this.withdrawalMethodButton.setText(values[0]);
			} else {
				this.withdrawalMethodButton.setText("");
			}
		}
		if (this.amountEditText != null) {
			this.amountEditText.setText("");
		}
		if (this.chequeNoEditText != null) {
			this.chequeNoEditText.setText("");
		}
		if (this.remarkEditText != null) {
			this.remarkEditText.setText("");
		}
	}

	// Differs from resetFormDefaults in two ways: the deposit time is filled with the current
	// default time string, and the currency and withdrawal method buttons are left unchanged.
	protected void resetFormWithTime() {
		String[] values;
		if (this.clientBankAccSelectButton != null) {
			this.clientBankAccSelectButton.setTag(Integer.valueOf(0));
			values = getClientBankAccOptions();
			if (values.length > 0) {
				this.clientBankAccSelectButton.setText(values[0]);
			} else {
				this.clientBankAccSelectButton.setText("");
			}
		}
		if (this.bankaccSelectButton != null) {
			this.bankaccSelectButton.setTag(Integer.valueOf(0));
			values = getBankAccOptions();
			if (values.length > 0) {
				this.bankaccSelectButton.setText(values[0]);
			} else {
				this.bankaccSelectButton.setText("");
			}
		}
		if (this.depositTimeButton != null) {
			this.depositTimeButton.setText(AppContext.getDefaultYYYYMMDDHHMMTimeString());
		}
		if (this.depositMethodButton != null) {
			values = getDepositMethodOptions();
			if (values.length > 0) {
				this.depositMethodButton.setText(values[0]);
			} else {
				this.depositMethodButton.setText("");
			}
		}
		if (this.amountEditText != null) {
			this.amountEditText.setText("");
		}
		if (this.chequeNoEditText != null) {
			this.chequeNoEditText.setText("");
		}
		if (this.remarkEditText != null) {
			this.remarkEditText.setText("");
		}
	}

	@Override
	public void onMessageResult(ProtocolMessage message, int what, int arg2) {
	}

	@Override
	@SuppressWarnings("boxing")
	public void onResponse2(XmlRequestPacket request,
			XMLApiResponseMessage responseMsg, int arg2) {

		if (responseMsg != null && responseMsg instanceof response) {
			try {
				// A status of 0 counts as success. A non-numeric status throws inside the try and
				// is logged.
				if (Integer.parseInt(responseMsg.status) == 0) {
					// Replies to other requests, or arriving before any send, are ignored here.
					if (pendingMsgNum != null && responseMsg.msgnum != null
							&& pendingMsgNum.equals(responseMsg.msgnum)) {
						/**
						 * The response belongs to this request
						 */
						if (getActivity().getPackageName().toString()
								.equals("com.example.clientc.app")) {
							resetFormWithTime();
						} else {
							resetFormDefaults();
						}

						UiHelper.getInstance().showMessageRes(
								getActivity(), R.string.alertoperationcompleted);
					}
				}

			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else if (responseMsg != null && responseMsg instanceof show_ccy_enq_response) {
			show_ccy_enq_response showCcyResponse = (show_ccy_enq_response) responseMsg;
			
			TextView ledgerText = (TextView) this.getView().findViewById(R.id.ledgerBalanceText);
			TextView withdrawalText = (TextView) this.getView().findViewById(R.id.withdrawalBalanceText);
			if (withdrawalText != null) {
				if (showCcyResponse.max_withdrawal_bal != null) {
					// A negative withdrawal balance is shown as "0", for example "-12.5" becomes
					// "0" before formatting. With the FPS flag on, neither the label nor the
					// amount is updated.
					String ret = (Double.parseDouble(showCcyResponse.max_withdrawal_bal.toString()) < 0.00) ? "0" : showCcyResponse.max_withdrawal_bal;
					if (!ExtendedApplication.showFpsDeposit) {
						withdrawalText.setText(CommonUtils.formatStringTwo(ret));
						if (withdrawAll) amountEditText.setText(CommonUtils.formatStringTwo(ret));
					}
				} else {
					withdrawalText.setText("---");
				}
			}
			
			if (ledgerText != null) {
				if (showCcyResponse.ledger_bal != null ) {
					ledgerText.setText(CommonUtils.formatStringTwo(showCcyResponse.ledger_bal));
				} else {
					ledgerText.setText("---");
				}
			}
			((ExtendedActivity) getActivity()).dismissProgressDialog();
		}
		else if(responseMsg!=null&&responseMsg instanceof maximum_withdraw_balance_response){
			maximum_withdraw_balance_response maximumWithdrawResponse=(maximum_withdraw_balance_response)responseMsg;
			// The maximum withdrawal balance is not shown here. It is forwarded in a broadcast
			// intent under the "balance" extra for receivers elsewhere in the app.
			Intent intent=DebugLog.createActionIntent("setMaximumWithdrawal", "setMaximumWithdrawal", "setMaximumWithdrawal");
			intent.putExtra("balance", maximumWithdrawResponse.balance);
			this.getActivity().sendBroadcast(intent);
		}

	}

	@Override
	public void onStarted() {}

	@Override
	public void onFragmentViewCreated(Fragment fragment) {}
}
