/*
 * Variant of AdsView that shows one disclaimer drawable for every supported language while keeping
 * the per-language click links. AdsView's constructors call setupBanner, and Java dispatches that
 * call to this override, so it already runs inside super(...). Each AdsView2 constructor then runs
 * setupBanner and applyPressEffect once more, setting click and touch listeners that behave the
 * same way as the ones they replace.
 */
package hk.com.lanberel.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.AppLanguage;

public class AdsView2 extends AdsView {

	/**
	 * Overrides the package-private AdsView.setupBanner: the visibility and scale handling are the
	 * same and only the drawable differs.
	 */
	@Override
	void setupBanner() {
		setScaleType(ExtendedApplication.getInstance().getUrlbannerType());
		if (!ExtendedApplication.getInstance().getBANNERENABLE()) {
			this.setVisibility(View.INVISIBLE);
		}
		Bitmap bitmapBtnBannerImage = null;

		try {
			// All three language codes load the same disclaimer drawable; an unmatched code still
			// leaves the image null, and decode failures are swallowed as in AdsView.
			if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
				bitmapBtnBannerImage = BitmapFactory.decodeResource(
						getResources(), R.drawable.apps_banner_disclaimer);
			} else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
				bitmapBtnBannerImage = BitmapFactory.decodeResource(
						getResources(), R.drawable.apps_banner_disclaimer);
			} else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
				bitmapBtnBannerImage = BitmapFactory.decodeResource(
						getResources(), R.drawable.apps_banner_disclaimer);
			}
			this.setImageBitmap(bitmapBtnBannerImage);
		} catch (Throwable t) {
		}
		
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link is chosen as in AdsView: by the language at click time, and skipped
				// when null or empty.
				String bannerlink = null;
				if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
					bannerlink = ExtendedApplication.getInstance()
							.getUrlbannerlink();
				} else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
					bannerlink = ExtendedApplication.getInstance()
							.getUrlbannerlink_tc();
				} else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
					bannerlink = ExtendedApplication.getInstance()
							.getUrlbannerlink_sc();
				}

				if (bannerlink != null && !bannerlink.equals("")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(bannerlink));
					ExtendedApplication.getCurrentActivity().startActivity(
							intent);
				}
			}
		});
	}

	/**
	 * There is no constructor taking only a Context, so this view is built only with an
	 * AttributeSet, as during layout inflation.
	 */
	public AdsView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupBanner();
		PressEffectUtil.applyPressEffect(this);
	}

	public AdsView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupBanner();
		PressEffectUtil.applyPressEffect(this);
	}

}
