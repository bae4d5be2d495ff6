/*
 * Shows a single-choice list of supported languages, preselecting the one that matches the current
 * locale, and activates the chosen locale code when OK is pressed.
 */
package com.talverex.teechart.editors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talverex.teechart.languages.Language;

import java.util.Locale;

/**
 * Language selection dialog
 */
public final class AskLanguage
{
	public AskLanguage()
	{
	}

	/**
	 * Parallel to items, so index t here is the code for items[t]; index 0 is the empty code
	 * behind "(Default)".
	 */
	public static final String[] locales = new String[]
	{ "", "ca", "zh CN", "zh HK", "nl", "de", "en", "fr", "id", "it", "ja JP", "ko KR", "no", "pt", "ru", "sk", "sl", "es", "sv", "tr", "uk" };

	public static final String[] items = new String[]
	{ "(Default)", "Catalan", "Chinese Simp", "Chinese Trad", "Dutch", "German", "English", "French", "Indonesian", "Italian", "Japanese",
			"Korean", "Norwegian", "Portuguese", "Russian", "Slovak", "Slovene", "Spanish", "Swedish", "Turkish", "Ukrainian" };

	public static int getCurrentLanguage()
	{
		Locale currentLocale = Language.currentLocale;
		if (currentLocale == null)
			return 0;

		String lang = currentLocale.getLanguage();
		String ctry = Language.currentLocale.getCountry();

		for (int t = 0; t < locales.length; t++)
		{
			// Accepts the bare language or language, space, country: a zh_HK locale gives "zh HK",
			// index 3, while a ja locale with no country gives "ja " and falls back to 0.
			if ((locales[t].equalsIgnoreCase(lang)) || (locales[t].equalsIgnoreCase(lang + ' ' + ctry)))
				return t;
		}

		return 0;
	}

	/**
	 * Pending choice, updated on each list click and applied only by OK, so Cancel leaves the
	 * active language as it was.
	 */
	protected int language;

	public void chooseLanguage(final Context context)
	{
		language = getCurrentLanguage();
		final AlertDialog.Builder ldBuilder = new AlertDialog.Builder(context).setTitle(Language.getString("Language"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Language.activate(locales[language]);
					}
				}).setNegativeButton(android.R.string.cancel, null);

		ldBuilder.setSingleChoiceItems(items, getCurrentLanguage(), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface unused, int which)
			{
				language = which;
			}
		});

		ldBuilder.create().show();
	}
}
