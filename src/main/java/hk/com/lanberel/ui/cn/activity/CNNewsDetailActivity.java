/*
 * Opens the Chinese news detail screen. createIntent packs the news id and title together with
 * action-bar flags, which ActionBarFragment reads to show both back controls and hide the left
 * drawer button. onCreate applies the locale and the active theme before the parent's onCreate
 * runs, then points the footer's disclaimer link at a URL with a language key appended. onResume
 * and onPause report this screen to the application object through ActivityCallback, so the
 * application must implement that interface for those calls to have any effect.
 */
package hk.com.lanberel.ui.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import base.app.debug.util.DebugLog;

import hk.lanberel.ketradepro.util.TextFormat;
import hk.com.lanberel.ActivityCallback;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.logging.AppLogger;
import hk.com.lanberel.ui.activity.AYNewsDetailActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.fragment.FooterBarFragment;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.ThemeManager;

public class CNNewsDetailActivity extends AYNewsDetailActivity {

	/**
	 * A null title is stored as an empty string. The back text button, back image button and left
	 * drawer keys are the ones ActionBarFragment.onActivityCreated reads, so this intent shows
	 * both back controls and hides the drawer button.
	 */
	public static Intent createIntent(final Context context,
									  final String newsId, final String newsTitle) {
		final Intent intent = new Intent(context, CNNewsDetailActivity.class);
		intent.putExtra("newsID", TextFormat.nullToEmpty(newsId));
		intent.putExtra("newsTitle", newsTitle != null ? newsTitle : "");
		intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
		intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
		intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature before any content view is set, so this call and
		// the theme change must stay ahead of super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppLanguage.getInstance().applyLocale(this);
		super.setTheme(ThemeManager.getInstance().getActiveAndroidTheme());
		AppLogger.getAGlobal().logInfo(DebugLog.startMessage("ExtendedActivity onCreate called ").append(CNNewsDetailActivity.class.toString()).toString());

		// Re-themes whatever activity the application currently records, which may be a different
		// screen from this one.
		if (ExtendedApplication.getCurrentActivity() != null) {
			ExtendedApplication.getCurrentActivity().setTheme(ThemeManager.getInstance().getActiveAndroidTheme());
		}

		super.onCreate(savedInstanceState);
		try {
			// findFragmentById returns null when the layout has no footbarFragment. The call on
			// the next line then throws, and the catch only prints the trace, leaving the
			// disclaimer URL unset.
			FooterBarFragment footerBarFragment = (FooterBarFragment) getFragmentManager().findFragmentById(R.id.footbarFragment);
			footerBarFragment.setDisclaimerURL(ExtendedApplication.disclaimerUrl + AppLanguage.getInstance().getXMLMessageLanguageKey());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cnnewsdetail;
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// If the Application does not implement ActivityCallback, the cast throws and the
			// catch silently skips the notification. onResume sends canHandle(this) in the same
			// way.
			final ActivityCallback callback = ((ActivityCallback) getApplication());
			callback.onDismissed();
		} catch (Throwable t) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			final ActivityCallback callback = ((ActivityCallback) getApplication());
			callback.canHandle(this);
		} catch (Throwable t) {
		}
	}

}
