/*
 * Resolves and stores the locale the app uses. A locale saved as JSON in shared preferences takes
 * priority over the resource configuration or system locale, and wrapContext and applyLocale push
 * that choice into a Context or an Activity. setAppLocale writes the preference. Readers parse it
 * again on every call, so the next lookup sees a change without extra state.
 */
package com.synotor.bluemango.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.synotor.bluemango.MainApplication;

import java.util.Locale;

import json.JsonHelper;

public abstract class LocaleUtils {

  @SuppressWarnings("deprecation")
	public static Locale getConfigLocale() {
		Locale locale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = MainApplication.getAppContext().getResources().getConfiguration().getLocales().get(0);
		} else {
			locale = MainApplication.getAppContext().getResources().getConfiguration().locale;
		}
		return locale;
	}

	public static String toLocaleTag(Locale locale) {
		String language = locale.getLanguage();
		String country = locale.getCountry();
		if (TextUtils.isEmpty(country)) {
			return language.toLowerCase();
		}
		return (language + '_' + country).toLowerCase();
	}

  public static Locale getEffectiveLocale() {
    Locale saved = getSavedLocale();
    return saved != null ? saved : getConfigLocale();
  }

  /**
   * Reads the system-wide resources, so any locale applied to this app's own configuration is
   * ignored.
   */
  public static Locale getSystemLocale() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return Resources.getSystem().getConfiguration().getLocales().get(0);
    }
    return Resources.getSystem().getConfiguration().locale;
  }

	/**
	 * Reads the preference on each call, with an empty string when unset; callers treat a null
	 * result as no saved choice and fall back.
	 */
	public static Locale getSavedLocale() {
		String localeTag = MainApplication.getAppContext()
				.getSharedPreferences("lianqinba_pref", Context.MODE_PRIVATE)
				.getString(PREF_KEY_LOCALE, "");
		return parseSavedLocale(localeTag);
	}

  public static boolean isChinese() {
    String language = getEffectiveLocale().getLanguage();
    // Uses contains rather than equals, so any language code with "zh" in it counts.
    return language.contains("zh");
  }

	private static Locale parseSavedLocale(String str) {
		return JsonHelper.getInstance().fromJson(str, Locale.class);
	}

	private static String serializeLocale(Locale locale) {
		return JsonHelper.getInstance().toJson(locale);
	}

	private static void saveLocale(Locale locale) {
		MainApplication.getAppContext().getSharedPreferences("lianqinba_pref", Context.MODE_PRIVATE)
				.edit().putString(PREF_KEY_LOCALE, serializeLocale(locale)).apply();
	}

  /**
   * On API 24 and later returns a new context whose configuration holds only the saved or system
   * locale. Below that it re-applies the existing configuration unchanged and returns the same
   * context.
   */
  public static Context wrapContext(Context context) {
    Resources res = context.getResources();
    Configuration conf = res.getConfiguration();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Locale saved = getSavedLocale();
			Locale locale = saved != null ? saved : getSystemLocale();
			conf.setLocale(locale);
			ApiBridge.prepare();
			conf.setLocales(LocaleListUtils.create(new Locale[]{locale}));
      context = context.createConfigurationContext(conf);
		} else {
			res.updateConfiguration(conf, res.getDisplayMetrics());
		}
    return context;
  }

	@SuppressWarnings("deprecation")
	public static void applyLocale(Activity activity) {
		Configuration conf = activity.getResources().getConfiguration();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		Locale saved = getSavedLocale();
		Locale locale = saved != null ? saved : getSystemLocale();
		conf.setLocale(locale);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			ApiBridge.prepare();
			conf.setLocales(LocaleListUtils.create(new Locale[]{locale}));
		}
		activity.getResources().updateConfiguration(conf, dm);
	}

  private static final String PREF_KEY_LOCALE = "PREF_KEY_LOCALE";

	/**
	 * Both branches pass the argument to saveLocale, which serializes it to JSON and commits the
	 * write asynchronously with apply().
	 */
	public static void setAppLocale(Locale locale) {
		if (locale == null) {
			// use default
			saveLocale(null);
		} else {
			saveLocale(locale);
		}
	}

}
