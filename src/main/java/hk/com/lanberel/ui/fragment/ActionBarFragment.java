/*
 * Drives an activity's shared top bar. In onActivityCreated it finds the bar's buttons in the host
 * activity's layout and sets each one's visibility from boolean intent extras, falling back to the
 * static defaults and to several ExtendedApplication switches. It then attaches click handlers for
 * the back and drawer actions. Public setters let the host change single buttons later; they look
 * the views up again on every call. Client account switching goes through either a plain list
 * dialog or ClientAccSearchDialogFragment. Both paths report a code to the AccountSelectListener
 * only when it differs from the session's current code.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import base.app.debug.util.DebugLog;

import hk.lanberel.ketradepro.marketinfo.fragments.CnProductSearchDialog;
import hk.lanberel.ketradepro.marketinfo.fragments.ClientAccSearchDialogFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.QuotePriceActivity;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.managed_client_acc_enq_response_cacc;

import java.util.ArrayList;
import java.util.List;

public class ActionBarFragment extends ExtendedFragment implements MarketInfoFragment.OnFragmentViewCreatedListener, ClientAccSearchDialogFragment.ClientAccSelectCallback {

	/**
	 * Each key is built by DebugLog.appendAndBuild from its suffix. When an intent lacks a key,
	 * the matching private default is used: the left drawer button is shown, and every other
	 * control stays hidden unless the intent asks for it.
	 */
	public static String leftDrawerButtonVisibleExtra = DebugLog.appendAndBuild(new StringBuilder(), ".LEFTDRAWER_BUTTON_VISIBLE");
	private static boolean leftDrawerButtonVisibleDefault = true;
	public static String rightDrawerButtonVisibleExtra = DebugLog.appendAndBuild(new StringBuilder(), ".RIGHTDRAWER_BUTTON_VISIBLE");
	private static boolean rightDrawerButtonVisibleDefault = false;
	public static String portfolioRefreshButtonVisibleExtra = DebugLog.appendAndBuild(new StringBuilder(), ".PORTFOLIO_REFRESH_BUTTON_VISIBLE");
	private static boolean portfolioRefreshButtonVisibleDefault = false;
	public static String backButtonVisibleExtra = DebugLog.appendAndBuild(new StringBuilder(), ".BACK_BUTTON_VISIBLE");
	private static boolean backButtonVisibleDefault = false;
	public static String backImageButtonVisibleExtra = DebugLog.appendAndBuild(new StringBuilder(), ".BACK_IMAGEBUTTON_VISIBLE");
	private static boolean backImageButtonVisibleDefault = false;
	public static String searchButtonVisibleExtra = DebugLog.appendAndBuild(new StringBuilder(), ".SEARCH_BUTTON_VISIBLE");
	private static boolean searchButtonVisibleDefault = false;
	public static String searchButtonWithPortfolioVisibleExtra = DebugLog.appendAndBuild(new StringBuilder(), ".SEARCH_BUTTON_WITH_PORTFOLIO_VISIBLE");
	private static boolean searchButtonWithPortfolioVisibleDefault = false;

	// Other names some callers use for the same three keys (back button, back image, drawer button).
	public static final String EXTRA_SHOW_BACK = backButtonVisibleExtra;
	public static final String EXTRA_SHOW_BACK_BUTTON = backButtonVisibleExtra;
	/**
	 * These aliases carry the same key values, so setting any alias equals setting the original
	 * key. For example, putting EXTRA_SHOW_ACTION_BAR true only lets the text back button show; it
	 * does not control the bar as a whole.
	 */
	public static final String EXTRA_SHOW_ACTION_BAR = backButtonVisibleExtra;
	public static final String EXTRA_SHOW_TITLE = backImageButtonVisibleExtra;
	public static final String EXTRA_SHOW_MENU = leftDrawerButtonVisibleExtra;
	public static final String EXTRA_SHOW_MENU_BUTTON = leftDrawerButtonVisibleExtra;
	public static final String EXTRA_SHOW_ACTION_BUTTON = leftDrawerButtonVisibleExtra;

	/**
	 * Looks the drawer layout up in the host activity each time, and does nothing when that layout
	 * has no mainDrawerLayout.
	 */
	public void closeDrawers() {

		DrawerLayout mainDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.mainDrawerLayout);
		if (mainDrawerLayout != null)
			mainDrawerLayout.closeDrawers();

	}

	/**
	 * Set in onActivityCreated, so it is null before that and also when the layout has no such
	 * button.
	 */
	public ImageButton getPortfolioRefreshButton() {
		return this.portfolioRefreshButton;
	}

	/**
	 * Stays null unless the watchlistEditButton id exists as a resource and the activity layout
	 * actually contains that view.
	 */
	public ImageButton getWatchlistEditButton() {
		return this.watchlistEditButton;
	}

	/**
	 * Receives the newly chosen account code from both the list dialog and onClientAccSelected.
	 * While it is null, selections are dropped.
	 */
	private AccountSelectListener clientAccSelectionCallback = null;

	/**
	 * Assigned at the end of onActivityCreated. Calls that use it earlier throw inside their try
	 * blocks and do nothing.
	 */
	private Button clientAccSelectionButton = null;
	private ImageButton portfolioRefreshButton = null;
	private ImageButton watchlistEditButton = null;

	/**
	 * Writes the session's current account code onto the button. Any failure, such as the button
	 * still being null, is swallowed.
	 */
	public void updateClientAccCodeText() {
		try {
			clientAccSelectionButton.setText(SessionManager.getInstance().getClientAccCode());

		} catch (Throwable t) {
		}
	}

	CnProductSearchDialog exchangeSelectionDialog;

	ClientAccSearchDialogFragment clientAccSelectionDialog;

	/**
	 * A new dialog is created on each call and given the current code under the argument key
	 * selectedClientAccString. The callback is attached after show, and the chosen account comes
	 * back through onClientAccSelected.
	 */
	void showClientAccSelectionDialog() {
		String selectedClientAccString = SessionManager.getInstance().getClientAccCode();
		ClientAccSearchDialogFragment df = new ClientAccSearchDialogFragment();
		Bundle args = new Bundle();
		args.putString("selectedClientAccString", selectedClientAccString);
		df.setArguments(args);
		this.clientAccSelectionDialog = df;
		this.clientAccSelectionDialog.show(getFragmentManager(), "target");
		this.clientAccSelectionDialog.setCallback(this);
	}

	/**
	 * The exchange dialog opens for HKEX with the current account code. Its callback is set to
	 * null, so nothing chosen there is reported back to this fragment.
	 */
	void showExchangeSelectionDialog() {

		this.exchangeSelectionDialog = CnProductSearchDialog.newInstance("HKEX", SessionManager.getInstance().getClientAccCode());
		this.exchangeSelectionDialog.show(getFragmentManager(), "target");
		this.exchangeSelectionDialog.setCallback(null);
	}

	/**
	 * Views are found through the activity rather than this fragment's own view, so the buttons
	 * may sit anywhere in the host layout. Each lookup may return null, and every block below
	 * checks for that before use.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Activity activity = getActivity();
		Button imdbBackButton = (Button) activity.findViewById(R.id.backActionButton);
		ImageButton imdbBackImageButton = (ImageButton) activity.findViewById(R.id.backActionImageButton);
		ImageButton imdbLeftDrawerButton = (ImageButton) activity.findViewById(R.id.leftDrawerOpenActionButton);
		ImageButton imdbRightDrawerButton = (ImageButton) activity.findViewById(R.id.rightDrawerOpenActionButton);
		ImageButton imdbSearchButton = (ImageButton) activity.findViewById(R.id.searchButton);
		ImageButton imdbPortfolioSearchButton = (ImageButton) activity.findViewById(R.id.portfolioSearchButton);

		// the watchlist edit button only exists in some layouts
		if (ExtendedApplication.getAppContext().getResources()
				.getIdentifier("watchlistEditButton", "id", ExtendedApplication.getAppContext().getPackageName())
				!= 0)
			this.watchlistEditButton = (ImageButton) activity.findViewById(R.id.watchlistEditButton);
		// Kept in a field so that getPortfolioRefreshButton and the later visibility calls can
		// reach the same view.
		portfolioRefreshButton = (ImageButton) activity.findViewById(R.id.portfolioRefreshButton);

		ImageView mHeaderLogoImageViewbg = (ImageView) activity.findViewById(R.id.headerLogoImageViewbg);

		DrawerLayout mainDrawerLayout = (DrawerLayout) activity.findViewById(R.id.mainDrawerLayout);
		// All flags come from the host activity's launching intent. Changing visibility after
		// launch needs the public setters, because this method reads the flags only once.
		boolean getIntentLeftDrawerButtonVisible = activity.getIntent().getBooleanExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, ActionBarFragment.leftDrawerButtonVisibleDefault);
		boolean getIntentRightDrawerButtonVisible = activity.getIntent().getBooleanExtra(ActionBarFragment.rightDrawerButtonVisibleExtra, ActionBarFragment.rightDrawerButtonVisibleDefault);
		boolean getIntentPortfolioRefreshButtonVisible = activity.getIntent().getBooleanExtra(ActionBarFragment.portfolioRefreshButtonVisibleExtra, ActionBarFragment.portfolioRefreshButtonVisibleDefault);
		boolean getIntentBackButtonVisible = activity.getIntent().getBooleanExtra(ActionBarFragment.backButtonVisibleExtra, ActionBarFragment.backButtonVisibleDefault);
		boolean getIntentbackImageButtonVisible = activity.getIntent().getBooleanExtra(ActionBarFragment.backImageButtonVisibleExtra, ActionBarFragment.backImageButtonVisibleDefault);
		boolean getIntentSearchButtonVisible = activity.getIntent().getBooleanExtra(ActionBarFragment.searchButtonVisibleExtra, ActionBarFragment.searchButtonVisibleDefault);
		boolean getSearchButtonWithPortfolioVisible = activity.getIntent().getBooleanExtra(ActionBarFragment.searchButtonWithPortfolioVisibleExtra, ActionBarFragment.searchButtonWithPortfolioVisibleDefault);

		// The text back button shows only when its flag is true, the app is not set to use the
		// image back button, and the package is not the one name excluded below. For example, flag
		// true with useBackImageButton true gives GONE, leaving the back action to the image
		// button.
		if (imdbBackButton != null) {
			if (getIntentBackButtonVisible) {

				if (ExtendedApplication.useBackImageButton) {
					imdbBackButton.setVisibility(View.GONE);
				} else {
					if (!getActivity().getPackageName().equals("hk.com.lanberel.kdf.trade.de")) {
						imdbBackButton.setVisibility(View.VISIBLE);
					} else {
						imdbBackButton.setVisibility(View.GONE);
					}
				}
			} else {
				imdbBackButton.setVisibility(View.GONE);
			}
		}


		// The image button needs both its flag and useBackImageButton. Combined with the rule
		// above, a given app setting never shows both back controls at once.
		if (imdbBackImageButton != null) {
			if (getIntentbackImageButtonVisible) {
				if (ExtendedApplication.useBackImageButton) {
					imdbBackImageButton.setVisibility(View.VISIBLE);
				} else {
					imdbBackImageButton.setVisibility(View.GONE);
				}

			} else {
				imdbBackImageButton.setVisibility(View.GONE);
			}
		}

		if (imdbLeftDrawerButton != null) {

			if (getIntentLeftDrawerButtonVisible) {

				imdbLeftDrawerButton.setVisibility(View.VISIBLE);

			} else {
				imdbLeftDrawerButton.setVisibility(View.GONE);
			}
		}

		// Hidden first, then setRightDrawerVisible decides the final state from the flag. That
		// call also locks or unlocks the right drawer edge.
		if (imdbRightDrawerButton != null) {
			imdbRightDrawerButton.setVisibility(View.GONE);
		}


		setRightDrawerVisible(getIntentRightDrawerButtonVisible);

		// This first hide is always overridden by the block below. Final result: flag true gives
		// VISIBLE; otherwise INVISIBLE when useExchangeSelectionDialog is on (the button keeps its
		// space in the bar), else GONE.
		if (imdbSearchButton != null) {
			imdbSearchButton.setVisibility(View.GONE);
		}


		if (imdbSearchButton != null) {
			if (getIntentSearchButtonVisible) {
				imdbSearchButton.setVisibility(View.VISIBLE);
			} else {
				if (ExtendedApplication.useExchangeSelectionDialog) {
					imdbSearchButton.setVisibility(View.INVISIBLE);
				} else {
					imdbSearchButton.setVisibility(View.GONE);
				}
			}
		}

		if (imdbPortfolioSearchButton != null) {
			if (getSearchButtonWithPortfolioVisible) {
				imdbPortfolioSearchButton.setVisibility(View.VISIBLE);
			} else {
				imdbPortfolioSearchButton.setVisibility(View.GONE);
			}
		}


		// Refresh is hidden and then set from its flag two steps below. The watchlist edit button
		// stays hidden here until setWatchlistEditButtonVisible is called.
		if (portfolioRefreshButton != null) {

			portfolioRefreshButton.setVisibility(View.GONE);
		}

		if (watchlistEditButton != null) {
			watchlistEditButton.setVisibility(View.GONE);
		}

		setPortfolioRefreshButtonVisible(getIntentPortfolioRefreshButtonVisible);

		String finString = "ActionBarFragment : " + imdbLeftDrawerButton + " " + imdbRightDrawerButton + " " + mainDrawerLayout;

		// Order matters in this handler. For one particular package, when the host class name
		// contains BeforeLoginMainActivity, a broadcast is sent before any navigation. With
		// useQuoteReturnOnBack set, a normal back happens only when neither chartFlag nor newsFlag
		// is set; otherwise the quote screen is reopened from stored text. The flags themselves
		// are not reset here.
		if (imdbBackButton != null) {
			imdbBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (getActivity().getPackageName().equals("hk.com.lanberel.asiap.trade")) {
						if (getActivity().getClass().getName().contains("BeforeLoginMainActivity")){
							Intent pushBroadcastIntent = DebugLog.createIntent("ASIAPgoBackToLoginPage", "ASIAPgoBackToLoginPage", "ASIAPgoBackToLoginPage");
							getActivity().sendBroadcast(pushBroadcastIntent);
						}
					}

					if (ExtendedApplication.useQuoteReturnOnBack){
						if (!ExtendedApplication.getInstance().chartFlag && !ExtendedApplication.getInstance().newsFlag){
							getActivity().onBackPressed();

						}else {
							// stored links hold four '#'-separated parts for the quote screen
							if (ExtendedApplication.getInstance().chartFlag){
								// An empty stored link still opens the quote screen, passing four
								// empty strings.
								if (ExtendedApplication.getInstance().portfolioQuoteInfo.isEmpty()){
									QuotePriceActivity.startQuote(ExtendedApplication.getCurrentActivity(), "","","","");
								}else {
									// A stored link must have at least four '#' parts, for example
									// "HKEX#0005#Name#123" (exchange#code#name#nominal, as
									// QuotePriceActivity stores it); fewer parts throw an index error. The
									// stored text is cleared after use so it is not replayed.
									String[] linkList = ExtendedApplication.getInstance().portfolioQuoteInfo.split("#");
									String stockNo = linkList[0];
									String stockName = linkList[1];
									String newsId = linkList[2];
									String newsTitle = linkList[3];
									// orderFlag is set only when a stored link was used, not on
									// the empty path.
									ExtendedApplication.getInstance().orderFlag = true;
									QuotePriceActivity.startQuote(ExtendedApplication.getCurrentActivity(), stockNo,stockName,newsId,newsTitle);
								}
								// Cleared on both paths, so the next back press cannot reuse the
								// old link.
								ExtendedApplication.getInstance().portfolioQuoteInfo = "";
							}
							// This is not an else branch. With both chartFlag and newsFlag set,
							// both blocks run and startQuote is called twice.
							if (ExtendedApplication.getInstance().newsFlag){
								if (ExtendedApplication.getInstance().productQuoteInfo.isEmpty()){
									QuotePriceActivity.startQuote(ExtendedApplication.getCurrentActivity(), "","","","");
								}else {
									String[] linkList = ExtendedApplication.getInstance().productQuoteInfo.split("#");
									String stockNo = linkList[0];
									String stockName = linkList[1];
									String newsId = linkList[2];
									String newsTitle = linkList[3];
									ExtendedApplication.getInstance().orderFlag = true;
									QuotePriceActivity.startQuote(ExtendedApplication.getCurrentActivity(), stockNo,stockName,newsId,newsTitle);
								}
								ExtendedApplication.getInstance().productQuoteInfo = "";
							}
						}
					} else {
						// When quote return is off, a PushMessageActivity host first broadcasts
						// savePushMessageMapping, and then every host goes back normally.
						if (getActivity().getClass().getName().contains("PushMessageActivity")) {
							Intent newIntent = DebugLog.createIntent("savePushMessageMapping", "savePushMessageMapping", "savePushMessageMapping");
							getActivity().sendBroadcast(newIntent);
						}
						getActivity().onBackPressed();

					}

				}
			});
		}

		// The image back button finishes the activity directly. This skips onBackPressed and every
		// broadcast and quote path in the text back button's handler.
		if (imdbBackImageButton != null) {
			imdbBackImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}

		// A listener is attached only when a drawer layout exists. The click looks the layout up
		// again rather than capturing the local variable.
		if (imdbLeftDrawerButton != null && mainDrawerLayout != null)
			imdbLeftDrawerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					DrawerLayout mainDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.mainDrawerLayout);
					mainDrawerLayout.openDrawer(Gravity.LEFT);

				}
			});

		// Opens the right drawer, unless useExchangeSelectionDialog is on, in which case the same
		// button opens the exchange dialog instead.
		if (imdbRightDrawerButton != null && mainDrawerLayout != null) {
			imdbRightDrawerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (!ExtendedApplication.useExchangeSelectionDialog) {
						DrawerLayout mainDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.mainDrawerLayout);
						mainDrawerLayout.openDrawer(Gravity.RIGHT);
					} else {
						showExchangeSelectionDialog();
					}

				}
			});
		}

		if (portfolioRefreshButton != null && mainDrawerLayout != null) {
			portfolioRefreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity activity = getActivity();

				}
			});
		}

		if (watchlistEditButton != null && mainDrawerLayout != null) {
			watchlistEditButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity activity = getActivity();
				}
			});
		}

		// Tints the bar with the active theme's header color, so theme changes show up when the
		// host is next created.
		if (getView() != null) {
			getView().setBackgroundColor(ThemeManager.getInstance().getNavHeaderColor());
		}

		// Stays null when the layout has no clientAccSelectionButton. setClientAccSelectionEnabled
		// and updateClientAccCodeText then silently do nothing.
		try {
			this.clientAccSelectionButton = (Button) getActivity().findViewById(R.id.clientAccSelectionButton);
		} catch (Throwable t) {
		}

	}

	/**
	 * attachToRoot is false because the fragment manager adds the returned view to the container
	 * itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_actionbar, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle args = getArguments();

	}

	public void setClientAccSelectionCallbackInterface(
			AccountSelectListener accountSelectListener) {
		this.clientAccSelectionCallback = accountSelectListener;
	}

	/**
	 * Choices are rebuilt on every click from the session's managed client names and codes, paired
	 * by index. For example, code C01 with name Alpha becomes "C01 - Alpha". If the names array is
	 * shorter than the codes array, the index error is swallowed and the click shows nothing.
	 */
	public void setClientAccSelectionEnabled(boolean enabled) {
		try {
			if (enabled) {
				clientAccSelectionButton.setVisibility(View.VISIBLE);
				clientAccSelectionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							List<String> accountNames = new ArrayList<String>();
							String names[] = SessionManager.getInstance().getClientAuthResponse().managed_client_names();
							final String codes[] = SessionManager.getInstance().getClientAuthResponse().managed_client_codes();
							for (int i = 0; i < codes.length; i++) {
								accountNames.add(codes[i] + " - " + names[i]);
							}
							String choices[] = new String[accountNames.size()];
							accountNames.toArray(choices);

							// The list dialog is used only when the search dialog is off.
							// Otherwise this click listener builds the choices but shows nothing,
							// and the touch listener below handles the tap.
							if (!ExtendedApplication.useClientAccSearchDialog) {
								UiHelper.getInstance().showListDialog(getActivity(), choices, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										try {
											// which indexes codes in the same order the choices
											// were built, so position 0 maps back to codes[0].
											String code = codes[which];
											if (!(SessionManager.getInstance().getClientAccCode().equals(code))) {
												if (clientAccSelectionCallback != null) {
													clientAccSelectionCallback.onAccountSelected(code);
												}
											}
										} catch (Throwable t) {
										}
									}
								});

							}

						} catch (Throwable t) {
						}
					}
				});

				// Returning true consumes every touch event, so the click listener above is never
				// triggered by touch on this path. The dialog opens only on ACTION_UP.
				if (ExtendedApplication.useClientAccSearchDialog) {
					clientAccSelectionButton.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent motionEvent) {
							if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
								v.requestFocus();
								v.clearFocus();
								showClientAccSelectionDialog();
							}
							return true;
						}
					});
				}
			} else {
				// Disabling removes the click listener but leaves any touch listener set earlier
				// in place.
				clientAccSelectionButton.setVisibility(View.GONE);
				clientAccSelectionButton.setOnClickListener(null);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Needs both the button and the drawer layout, otherwise nothing changes. setDrawerLockMode
	 * without a gravity applies to every drawer, so hiding the left button also locks the right
	 * drawer closed.
	 */
	public void setLeftDrawerVisible(boolean visible) {
		Activity activity = getActivity();
		final ImageButton imdbLeftDrawerOpenActionButton = (ImageButton) activity.findViewById(R.id.leftDrawerOpenActionButton);
		DrawerLayout mainDrawerLayout = (DrawerLayout) activity.findViewById(R.id.mainDrawerLayout);
		if (imdbLeftDrawerOpenActionButton != null && mainDrawerLayout != null) {
			if (visible) {
				mainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				imdbLeftDrawerOpenActionButton.setVisibility(View.VISIBLE);
			} else {
				mainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				imdbLeftDrawerOpenActionButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * For layouts without a DrawerLayout: only visibility changes, and no lock mode is touched.
	 */
	public void setLeftDrawerWithoutDrawerLayoutVisible(boolean visible) {
		Activity activity = getActivity();
		final ImageButton imdbLeftDrawerOpenActionButton = (ImageButton) activity.findViewById(R.id.leftDrawerOpenActionButton);
		if (imdbLeftDrawerOpenActionButton != null) {
			if (visible) {
				imdbLeftDrawerOpenActionButton.setVisibility(View.VISIBLE);
			} else {
				imdbLeftDrawerOpenActionButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Only the refresh button needs to exist; the drawer layout lookup plays no part in the
	 * result.
	 */
	public void setPortfolioRefreshButtonVisible(boolean visible) {
		Activity activity = getActivity();
		final ImageButton imdbRightDrawerOpenActionButton = (ImageButton) activity.findViewById(R.id.portfolioRefreshButton);
		DrawerLayout mainDrawerLayout = (DrawerLayout) activity.findViewById(R.id.mainDrawerLayout);
		if (imdbRightDrawerOpenActionButton != null) {
			if (visible) {

				imdbRightDrawerOpenActionButton.setVisibility(View.VISIBLE);

			} else {

				imdbRightDrawerOpenActionButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Locks only the right edge. When the layout has no DrawerLayout, the second block still
	 * applies visibility if useExchangeSelectionDialog is on. In that case, though,
	 * onActivityCreated attached no listener, so a shown button does nothing when tapped.
	 */
	public void setRightDrawerVisible(boolean visible) {
		Activity activity = getActivity();
		final ImageButton imdbRightDrawerOpenActionButton = (ImageButton) activity.findViewById(R.id.rightDrawerOpenActionButton);
		DrawerLayout mainDrawerLayout = (DrawerLayout) activity.findViewById(R.id.mainDrawerLayout);
		if (imdbRightDrawerOpenActionButton != null && mainDrawerLayout != null) {
			if (visible) {
				mainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
				imdbRightDrawerOpenActionButton.setVisibility(View.VISIBLE);
			} else {
				mainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
				imdbRightDrawerOpenActionButton.setVisibility(View.GONE);
			}

		}

		if (imdbRightDrawerOpenActionButton != null && ExtendedApplication.useExchangeSelectionDialog) {
			if (visible) {
				imdbRightDrawerOpenActionButton.setVisibility(View.VISIBLE);
			} else {
				imdbRightDrawerOpenActionButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Changes nothing unless a DrawerLayout is also present.
	 */
	public void setWatchlistEditButtonVisible(boolean visible) {
		Activity activity = getActivity();
		final ImageButton imdbWatchlistEditButton = (ImageButton) activity.findViewById(R.id.watchlistEditButton);
		DrawerLayout mainDrawerLayout = (DrawerLayout) activity.findViewById(R.id.mainDrawerLayout);
		if (imdbWatchlistEditButton != null && mainDrawerLayout != null) {
			if (visible) {
				imdbWatchlistEditButton.setVisibility(View.VISIBLE);

			} else {
				imdbWatchlistEditButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Like the other drawer-dependent setters, this is a no-op without a DrawerLayout;
	 * setbackButtonWithoutDrawerLayoutVisible covers that case.
	 */
	public void setbackButtonVisible(boolean visible) {
		Activity activity = getActivity();
		final Button imdbbackButton = (Button) activity.findViewById(R.id.backActionButton);
		DrawerLayout mainDrawerLayout = (DrawerLayout) activity.findViewById(R.id.mainDrawerLayout);
		if (imdbbackButton != null && mainDrawerLayout != null) {
			if (visible) {
				imdbbackButton.setVisibility(View.VISIBLE);
			} else {
				imdbbackButton.setVisibility(View.GONE);
			}
		}

	}

	public void setbackButtonWithoutDrawerLayoutVisible(boolean visible) {
		Activity activity = getActivity();
		final Button imdbbackButton = (Button) activity.findViewById(R.id.backActionButton);
		if (imdbbackButton != null) {
			if (visible) {
				imdbbackButton.setVisibility(View.VISIBLE);
			} else {
				imdbbackButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Also requires a DrawerLayout to be present. It ignores useBackImageButton, unlike
	 * onActivityCreated.
	 */
	public void setbackImageButtonVisible(boolean visible) {
		Activity activity = getActivity();
		final ImageButton imdbbackImgButton = (ImageButton) activity.findViewById(R.id.backActionImageButton);
		DrawerLayout mainDrawerLayout = (DrawerLayout) activity.findViewById(R.id.mainDrawerLayout);
		if (imdbbackImgButton != null && mainDrawerLayout != null) {
			if (visible) {
				imdbbackImgButton.setVisibility(View.VISIBLE);
			} else {
				imdbbackImgButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * AShare picks a logo for language values 1, 2 or 3. Any other language value leaves the
	 * current image unchanged. Any other type restores the default logo. A null type throws.
	 */
	public void setheaderLogoImageViewbg(String type) {
		Activity activity = getActivity();
		final ImageView imdbHeaderLogoImageViewbg = (ImageView) activity.findViewById(R.id.headerLogoImageViewbg);
		DrawerLayout mainDrawerLayout = (DrawerLayout) activity.findViewById(R.id.mainDrawerLayout);
		if (imdbHeaderLogoImageViewbg != null && mainDrawerLayout != null) {
			if (type.equals("AShare")) {

				if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
					// eng
					imdbHeaderLogoImageViewbg.setImageDrawable(getResources().getDrawable(R.drawable.nav_header_ashare_logo_bg_eng));
				} else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
					// chit_chi
					imdbHeaderLogoImageViewbg.setImageDrawable(getResources().getDrawable(R.drawable.nav_header_ashare_logo_bg_tc));
				} else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
					// chi
					imdbHeaderLogoImageViewbg.setImageDrawable(getResources().getDrawable(R.drawable.nav_header_ashare_logo_bg_sc));
				}
			} else {
				imdbHeaderLogoImageViewbg.setImageDrawable(getResources().getDrawable(R.drawable.nav_header_logo_bg));
			}
		}

	}

	/**
	 * Shows the given string as-is; nothing happens when the layout has no headerLogoTextView.
	 */
	public void setheaderLogoTextViewStr(String type) {
		Activity activity = getActivity();
		final TextView imdbHeaderLogoTextView = (TextView) activity.findViewById(R.id.headerLogoTextView);

		if (imdbHeaderLogoTextView != null) {
			imdbHeaderLogoTextView.setText(type);
		}

	}


	@Override
	public void initialize(Bundle savedInstanceState) {
		Activity activity = getActivity();
		Button imdbBackButton = (Button) activity.findViewById(R.id.backActionButton);

	}

	/**
	 * Path used by the search dialog; it applies the same same-code check as the list dialog
	 * before notifying the listener.
	 */
	@Override
	public void onClientAccSelected(
			managed_client_acc_enq_response_cacc selectedClientAcc) {
		if (!(SessionManager.getInstance().getClientAccCode().equals(selectedClientAcc.client_acc_code))) {
			if (this.clientAccSelectionCallback != null) {
				this.clientAccSelectionCallback.onAccountSelected(selectedClientAcc.client_acc_code);
			}
		}
		return;
	}

	@Override
	public void notifyAllChildWillAppear() {

	}

	@Override
	public void notifyAllChildWillHidden() {

	}

	@Override
	public void onFragmentViewCreated(Fragment f) {

	}

}
