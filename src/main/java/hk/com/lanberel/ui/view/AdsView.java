/*
 * Shows a banner image chosen by the app language and opens a link, also chosen by language, when
 * tapped. Each constructor runs setupBanner and then PressEffectUtil.applyPressEffect, so the
 * click listener and the alpha touch listener both stay in place. Scale type, the enable flag and
 * the three links come from the ExtendedApplication singleton. The image is picked once, at
 * construction, but the link is read again on every click.
 */
package hk.com.lanberel.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.util.AppLanguage;

public class AdsView extends ImageView {

	void setupBanner() {
		setScaleType(ExtendedApplication.getInstance().getUrlbannerType());
		// When banners are disabled the view becomes INVISIBLE, which keeps its layout space; the
		// image and the click listener are still set up.
		if(!ExtendedApplication.getInstance().getBANNERENABLE()) {
			this.setVisibility(View.INVISIBLE);
		}
		Bitmap bitmapBtnBannerImage = null;
		try {
			// Language codes 1, 2 and 3 each pick one drawable; any other code leaves the bitmap
			// null, so setImageBitmap(null) shows no image. Any Throwable from decoding,
			// OutOfMemoryError included, is caught and ignored.
			if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
				bitmapBtnBannerImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.apps_banner);
			} else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
				bitmapBtnBannerImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.apps_banner_tc);
			} else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
				bitmapBtnBannerImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.apps_banner_sc);
			}
			this.setImageBitmap(bitmapBtnBannerImage);
		} catch(Throwable t) {
		}
		
		
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link follows the language at click time with the same 1/2/3 mapping; a null
				// or empty link makes the tap do nothing.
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
					// The ACTION_VIEW intent is started from ExtendedApplication's current
					// activity, not from this view's own context.
					ExtendedApplication.getCurrentActivity().startActivity(intent);
				}
			}
		});
	}
	
	public AdsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupBanner();
		PressEffectUtil.applyPressEffect(this);
	}

	public AdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupBanner();
		PressEffectUtil.applyPressEffect(this);
	}

	public AdsView(Context context) {
		super(context);
		setupBanner();
		PressEffectUtil.applyPressEffect(this);
	}

}
