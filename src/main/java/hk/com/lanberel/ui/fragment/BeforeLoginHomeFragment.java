/*
 * Shows the pre-login home screen: a grid of six tiles, each built from an application-held bitmap
 * and a string title, plus handlers that send the activity's login and settings buttons to pages
 * of BeforeLoginMainActivity. onCreateView inflates the layout once and keeps it in homeView, so
 * later calls return the same view tree. onActivityCreated runs after that view exists and fills
 * the grid. A tile tap shows a confirmation dialog; OK opens a language-specific URL, with app id,
 * device id and model appended, through an ACTION_VIEW intent. The other lifecycle and listener
 * overrides do nothing beyond their super calls.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import base.app.debug.util.DebugLog;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.BOAApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.SecWebViewReDirectActivity;
import hk.com.lanberel.ui.list.IconListAdapter;
import hk.com.lanberel.ui.list.IconTextItem;
import hk.com.lanberel.util.DeviceInfo;

import java.util.ArrayList;

public class BeforeLoginHomeFragment extends ExtendedFragment implements
		MarketInfoFragment.OnFragmentViewCreatedListener {
	/**
	 * Inflated on the first onCreateView and kept, so later displays reuse this view tree instead
	 * of inflating a new one.
	 */
	private View homeView;

	@Override
	public void initialize(Bundle savedInstanceState) {
		getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Activity activity = getActivity();

		// Tiles are added after the adapter is built but before setAdapter. The order of the adds
		// fixes the click positions 0 to 5 handled in the switch below.
		ArrayList<IconTextItem> menuItems = new ArrayList<IconTextItem>();

		// getView() is the view returned by onCreateView. The login and settings buttons further
		// down are looked up on the activity instead.
		GridView gridview = (GridView) getView().findViewById(
				R.id.kimengHomeGridView);
		IconListAdapter adapter = new IconListAdapter(activity,
				R.layout.cell_kimeng_custom_grid, menuItems);

		menuItems.add(new IconTextItem(BOAApplication.landingBitmap1,
				getString(R.string.kehomebeforelogin_title_1)));

		menuItems.add(new IconTextItem(BOAApplication.landingBitmap2,
				getString(R.string.kehomebeforelogin_title_2)));

		menuItems.add(new IconTextItem(BOAApplication.landingBitmap3,
				getString(R.string.kehomebeforelogin_title_3)));
		menuItems.add(new IconTextItem(BOAApplication.landingBitmap4,
				getString(R.string.kehomebeforelogin_title_4)));

		menuItems.add(new IconTextItem(BOAApplication.landingBitmap5,
				getString(R.string.kehomebeforelogin_title_5)));

		menuItems.add(new IconTextItem(BOAApplication.landingBitmap6,
				getString(R.string.kehomebeforelogin_title_6)));
		gridview.setAdapter(adapter);
		// Each tile asks for confirmation, then opens its page in the external browser
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						SecWebViewReDirectActivity.class);
				intent.putExtra(ActionBarFragment.EXTRA_SHOW_ACTION_BAR, true);
				intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK_BUTTON, true);
				intent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU_BUTTON, false);
				// Each fragment starts with "&" because every base URL below already has a "?"
				// query. For example, package name "a.b" gives "&app_id=a.b".
				String appID = "&app_id="
						+ getActivity().getPackageName().toString();
				String deviceID = "&device_id=" + DeviceInfo.getUniqueId();
				String deviceModel = "&model=" + DeviceInfo.getDeviceModel();
				// A fresh builder is made on each tap. Every case sets the same message and
				// buttons; only the id in the URL differs, and it is the position plus one.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BeforeLoginHomeFragment.this.getActivity());

				switch (position) {
				// Position 0 opens id=1.
				case 0:
					builder.setMessage(R.string.external_browser_msg);

					builder.setPositiveButton(R.string.alert_ok_title,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// If the language is none of eng, big5 or gb, url stays empty
									// and the intent is started with an empty Uri.
									String url = "";
									// eng maps to lang=en, big5 to lang=tc and gb to lang=sc. The
									// result of startUrl gets app_id, device_id and model appended
									// in that order, then becomes a String.
									if (DebugLog.isLanguage("eng")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=1&lang=en")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									} else if (DebugLog.isLanguage("big5")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=1&lang=tc")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									} else if (DebugLog.isLanguage("gb")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=1&lang=sc")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									}

									// ACTION_VIEW lets the system pick the app that handles the
									// URL, such as a browser, which takes the user out of this
									// app.
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									BeforeLoginHomeFragment.this.getActivity()
											.startActivity(i);
								}

							});

					// The cancel handler is empty; AlertDialog dismisses itself when a button is
					// pressed, so nothing opens.
					builder.setNegativeButton(R.string.alert_cancel_title,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}

							});
					builder.show();
					break;
				// Position 1: same confirm-then-open flow as position 0, with id=2.
				case 1:

					builder.setMessage(R.string.external_browser_msg);

					builder.setPositiveButton(R.string.alert_ok_title,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									String url = "";
									// Same language-to-lang mapping as position 0 (en, tc, sc);
									// any other language leaves url empty.
									if (DebugLog.isLanguage("eng")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=2&lang=en")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									} else if (DebugLog.isLanguage("big5")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=2&lang=tc")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									} else if (DebugLog.isLanguage("gb")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=2&lang=sc")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									}

									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									BeforeLoginHomeFragment.this.getActivity()
											.startActivity(i);
								}

							});

					builder.setNegativeButton(R.string.alert_cancel_title,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}

							});
					builder.show();

					break;
				// Position 2: same flow, with id=3.
				case 2:
					builder.setMessage(R.string.external_browser_msg);

					builder.setPositiveButton(R.string.alert_ok_title,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									String url = "";
									// Language picks lang=en, tc or sc; the appended fragments
									// follow in the same order as the other cases.
									if (DebugLog.isLanguage("eng")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=3&lang=en")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									} else if (DebugLog.isLanguage("big5")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=3&lang=tc")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									} else if (DebugLog.isLanguage("gb")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=3&lang=sc")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									}

									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									BeforeLoginHomeFragment.this.getActivity()
											.startActivity(i);
								}

							});

					builder.setNegativeButton(R.string.alert_cancel_title,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}

							});
					builder.show();
					break;
				// Position 3: same flow, with id=4.
				case 3:
					builder.setMessage(R.string.external_browser_msg);

					builder.setPositiveButton(R.string.alert_ok_title,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									String url = "";
									// Same three-way language choice; no match leaves url empty.
									if (DebugLog.isLanguage("eng")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=4&lang=en")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									} else if (DebugLog.isLanguage("big5")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=4&lang=tc")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									} else if (DebugLog.isLanguage("gb")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=4&lang=sc")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									}

									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									BeforeLoginHomeFragment.this.getActivity()
											.startActivity(i);
								}

							});

					builder.setNegativeButton(R.string.alert_cancel_title,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}

							});
					builder.show();
					break;
				// Position 4: same flow, with id=5.
				case 4:
					builder.setMessage(R.string.external_browser_msg);

					builder.setPositiveButton(R.string.alert_ok_title,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									String url = "";
									// Same three-way language choice and the same order of
									// appended fragments.
									if (DebugLog.isLanguage("eng")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=5&lang=en")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									} else if (DebugLog.isLanguage("big5")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=5&lang=tc")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									} else if (DebugLog.isLanguage("gb")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=5&lang=sc")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									}

									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									BeforeLoginHomeFragment.this.getActivity()
											.startActivity(i);
								}

							});

					builder.setNegativeButton(R.string.alert_cancel_title,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}

							});
					builder.show();
					break;
				// Position 5, the last of the six tiles, opens id=6.
				case 5:
					builder.setMessage(R.string.external_browser_msg);

					builder.setPositiveButton(R.string.alert_ok_title,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									String url = "";
									// Same three-way language choice; no match leaves url empty.
									if (DebugLog.isLanguage("eng")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=6&lang=en")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									} else if (DebugLog.isLanguage("big5")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=6&lang=tc")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									} else if (DebugLog.isLanguage("gb")) {
										url = (DebugLog
												.startUrl("https://ws.broker.example:9443/r/rd?platform=Android&id=6&lang=sc")
												.append(appID)
												.append(deviceID)
												.append(deviceModel)).toString();
									}

									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									BeforeLoginHomeFragment.this.getActivity()
											.startActivity(i);
								}

							});

					builder.setNegativeButton(R.string.alert_cancel_title,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}

							});
					builder.show();
					break;
				// Any position beyond the six handled cases does nothing.
				default:
					break;
				}
			}
		});

		// Both buttons belong to the activity's layout, not this fragment's view. The null checks
		// skip wiring when a layout lacks them.
		final Button loginButton = (Button) activity
				.findViewById(R.id.loginButton);
		final Button settingButton = (Button) activity
				.findViewById(R.id.settingButton);
		if (loginButton != null) {
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cast requires the host to be BeforeLoginMainActivity; any other host
					// throws ClassCastException on click. The button switches the host to page
					// index 1.
					BeforeLoginMainActivity beforeLoginMainActivity = ((BeforeLoginMainActivity) getActivity());
					beforeLoginMainActivity
							.showPage(1);
				}
			});
		}
		if (settingButton != null) {
			settingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same cast requirement; the button switches the host to page index 2.
					BeforeLoginMainActivity beforeLoginMainActivity = ((BeforeLoginMainActivity) getActivity());
					beforeLoginMainActivity
							.showPage(2);
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If we already have a view (ie: this isn't the first display),
		// reuse it
		if (homeView != null) {
			// Remove our view from the parent
			ViewGroup parent = (ViewGroup) homeView.getParent();
			// A View can have only one parent. Adding the kept view to the new container while it
			// is still attached to the old one would throw IllegalStateException, so it is
			// detached first.
			if (parent != null)
				parent.removeView(homeView);
		} else {
			// attachToRoot is false because the fragment framework adds the returned view to
			// container itself.
			homeView = inflater.inflate(R.layout.view_kimeng_home_before_login,
					container, false);

		}
		return homeView;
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

	/**
	 * Required by MarketInfoFragment.OnFragmentViewCreatedListener; this fragment takes no action
	 * when a child view is created.
	 */
	@Override
	public void onFragmentViewCreated(Fragment fragmentCreated) {
	}

	@Override
	public void notifyAllChildWillAppear() {
	}

	@Override
	public void notifyAllChildWillHidden() {
	}
}
