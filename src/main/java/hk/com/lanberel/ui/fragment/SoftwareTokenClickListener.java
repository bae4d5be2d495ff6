/*
 * Handles a tap on the software-token option in the one-time-password dialog. When the configured
 * token app is installed, it builds a query-style string from the session's site id, the return
 * action, the user code and the current time. It encrypts that string through AesCrypto and
 * launches the app with the site id, brand name and ciphertext as intent extras. Otherwise it
 * opens a store page for that app id. Every value is read fresh from the SessionManager singleton
 * and ExtendedApplication statics on each click.
 */
package hk.com.lanberel.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import hk.com.lanberel.AesCrypto;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.UiHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class SoftwareTokenClickListener implements View.OnClickListener {
	/**
	 * Hosting dialog; supplies the activity for the package check and starts the target
	 * activities.
	 */
	final LoginFragment2.OtpDialogFragment fragment;

	SoftwareTokenClickListener(LoginFragment2.OtpDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		String softwareTokenAppId = "";
		String storeUrl = "";
		// The Android app id comes from the user setting; when it is absent the default stays
		// empty.
		if (SessionManager.getInstance().getUserSetting().getSoftwareTokenTokenAppIdAndroid() != null) {
			softwareTokenAppId = SessionManager.getInstance().getUserSetting().getSoftwareTokenTokenAppIdAndroid();
		}
		if (LoginFragment2.isPackageInstalled(fragment.getActivity(), softwareTokenAppId)) {
			// Only a failure while fetching the launch intent or site id reports a connection error
			boolean did_successed = false;
			try {
				Intent i;
				i = fragment.getActivity().getPackageManager().getLaunchIntentForPackage(softwareTokenAppId);

				String standard_bic = SessionManager.getInstance().getConnectionSessionSetting().SiteID;
				did_successed = true;
				String standard_srcapp = ExtendedApplication.brandName;
				String standard_returnAction = ExtendedApplication.softwareTokenReturnAction;
				String userCode = SessionManager.getInstance().getClientAccCode();
				// Whole seconds since the epoch, e.g. 1,234,567,890,123 ms becomes 1,234,567,890.
				long time = System.currentTimeMillis() / 1000;
				// The application-wide key is the fallback; a per-user encryption key from the
				// settings takes precedence below.
				String key = ExtendedApplication.getSoftwareTokenAESKey();
				// Authenticated users are identified by their user code instead of the client
				// account code.
				if (SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
					userCode = SessionManager.getInstance().getUserCode();
				}
				if (SessionManager.getInstance().getUserSetting().getSoftwareTokenEncryptionKeyAndroid() != null) {
					key = SessionManager.getInstance().getUserSetting().getSoftwareTokenEncryptionKeyAndroid();
				}
				// Only ReturnAction is URL-encoded inside the plaintext; SiteID and UserCode go in
				// as they are, giving e.g. SiteID=S&ReturnAction=...&UserCode=U&Time=1234567890.
				String content = String.format("SiteID=%s&ReturnAction=%s&UserCode=%s&Time=%d", standard_bic,
						URLEncoder.encode(standard_returnAction, "UTF-8"), userCode, time);
				String encrypted_parameter = AesCrypto.encrypt(content, key);
				// The ciphertext is URL-encoded again before it becomes the para extra.
				encrypted_parameter = URLEncoder.encode(encrypted_parameter, "UTF-8");
				String bicMessage = "Trading bic = " + standard_bic;
				String srcappMessage = "Trading srcapp = " + standard_srcapp;
				String parameterMessage = "Trading encrypted_parameter = " + encrypted_parameter;
				i.putExtra("bic", standard_bic);
				i.putExtra("srcapp", standard_srcapp);
				i.putExtra("para", encrypted_parameter);
				// NEW_TASK lets the app start in its own task; CLEAR_TOP with SINGLE_TOP reuses an
				// existing top instance instead of stacking a new one.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				fragment.startActivity(i);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!did_successed) {
				UiHelper.getInstance().showMessageRes(fragment.getActivity(), R.string.alert_connectionerror);
			}
		} else {
			// The default store page is built from the app id; a store URL from the user setting
			// overrides it.
			storeUrl = "https://play.google.com/store/apps/details?id=" + softwareTokenAppId;

			if (SessionManager.getInstance().getUserSetting().getSoftwareTokenTokenStoreURLAndroid() != null) {
				storeUrl = SessionManager.getInstance().getUserSetting().getSoftwareTokenTokenStoreURLAndroid();
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
			try {
				fragment.startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				Intent intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
				fragment.startActivity(intentWeb);
			}
		}
	}
}
