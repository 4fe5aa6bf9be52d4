/*
 * Static helpers used across the app: picking localized text from JSON, formatting and parsing
 * dates through shared SimpleDateFormat fields, and opening the app store with channel-based
 * fallbacks. It also reads memory, storage and CPU data from system files, compares version
 * strings and guards against taps repeated within one second. Language choice goes through
 * LocaleUtils and prefers the saved locale over the configuration locale. Static fields hold the
 * login flags and the last accepted tap time, so every caller in the process shares them.
 * formatUtc and parseUtcDate set UTC on the shared UTC format before each use.
 */
package com.synotor.bluemango.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.synotor.bluemango.MainApplication;
import com.synotor.bluemango.android.R;
import com.synotor.bluemango.data.db.model.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.logging.Logger;

public abstract class DateUtils {

	/**
	 * Reads the first line of /proc/meminfo, keeps only its digits and divides by one million with
	 * rounding; e.g. "MemTotal: 3882056 kB" gives about 3.88, rounded to 4. An IOException is
	 * logged and gives 0.
	 */
	public static int getTotalMemoryGb() {
		int totalGb = 0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String line = bufferedReader.readLine();
			int index = line.indexOf("MemTotal:");
			String fGb = line.substring(index);
			String memoryStr = fGb.replaceAll("\\D+", "");
			long memory = Integer.parseInt(memoryStr);
			totalGb = Math.round(memory / (1000 * 1000 * 1.0f));
			bufferedReader.close();
		} catch (IOException e) {
			Logger.logException(e, "get memory error");
			e.printStackTrace();
		}
		return totalGb;
	}

  /**
   * Picks the JSON field for the effective language code. For a zh_tw locale tag it tries "zh_tw"
   * first, then "zh". optString gives an empty string for a missing key, so a missing field, or a
   * language with no case here, falls back to "base". Null input gives an empty string.
   */
  public static String getLocalizedString(JSONObject jsonObject) {
    String result = "";
    if (jsonObject == null) {
      return result;
    }
    switch (getLanguageCode()) {
      case "zh":
        String tag = getLocaleTag().toLowerCase();
        if ("zh_tw".equals(tag)) {
          result = jsonObject.optString("zh_tw");
        }
        if (TextUtils.isEmpty(result)) {
          result = jsonObject.optString("zh");
        }
        break;
      case "en":
        result = jsonObject.optString("en");
        break;
      case "ko":
        result = jsonObject.optString("ko");
        break;
      case "ja":
        result = jsonObject.optString("ja");
        break;
      case "es":
        result = jsonObject.optString("es");
        break;
    }
    if (TextUtils.isEmpty(result)) {
      result = jsonObject.optString("base");
    }
    return result;
  }

  /**
   * On API 24 and later takes the first entry of the default LocaleList, otherwise the default
   * Locale; the country code returned may be empty.
   */
  public static String getCountryCode() {
    Locale locale;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      locale = LocaleList.getDefault().get(0);
    } else {
      locale = Locale.getDefault();
    }
    return locale.getCountry();
  }

  /**
   * Uses the saved locale if there is one, else the configuration locale, and lower-cases
   * "language_country", or just the language when there is no country. E.g. zh with TW gives
   * "zh_tw", the value getLocalizedString compares against.
   */
  public static String getLocaleTag() {
    Locale saved = LocaleUtils.getSavedLocale();
    Locale locale = saved != null ? saved : LocaleUtils.getConfigLocale();
    String language = locale.getLanguage();
    String country = locale.getCountry();
    if (TextUtils.isEmpty(country)) {
      return language.toLowerCase();
    }
    return (language + '_' + country).toLowerCase();
  }

	/**
	 * Elapsed-realtime of the last action isNotRapidRepeat accepted; 0 means none yet.
	 */
	private static long lastActionTime;

	private static boolean newUser;

	private static String loginType = "";

	/**
	 * Whether the last login response marked the account as newly registered.
	 */
	public static boolean isNewUser() {
		return newUser;
	}

	public static void setNewUser(boolean isNew) {
		newUser = isNew;
	}

	public static void saveLoginType(String type) {
		loginType = type;
	}

	/**
	 * These pattern fields are built with the configuration locale when the class loads, so a
	 * later locale change does not reach them.
	 */
	private static final SimpleDateFormat dateFormatDay = new SimpleDateFormat(
  		"yyyy-MM-dd", LocaleUtils.getConfigLocale());

	private static final SimpleDateFormat dateFormatCompact = new SimpleDateFormat(
  		"yyyyMMdd", LocaleUtils.getConfigLocale());

	private static final SimpleDateFormat timeFormatShort = new SimpleDateFormat(
  		"HH:mm", LocaleUtils.getConfigLocale());

	private static final SimpleDateFormat timeFormatLong = new SimpleDateFormat(
  		"HH:mm:ss", LocaleUtils.getConfigLocale());

	public static final SimpleDateFormat dotDateFormat = new SimpleDateFormat(
  		"yyyy.MM.dd", LocaleUtils.getConfigLocale());

  /**
   * The Z is a quoted literal, not parsed as an offset, so callers set the UTC zone on this shared
   * instance before formatting or parsing.
   */
  protected static final SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
      Locale.ENGLISH);

  public static String formatUtc(Date date) {
    utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    return utcDateFormat.format(date);
  }

  /**
   * Opens the store page for this package through a market: URI if any activity resolves it,
   * otherwise opens a web page for the package. Any exception is logged and swallowed.
   */
  public static void goToMarket(Context context) {
    try {
      Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      PackageManager pm = context.getPackageManager();
      List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
      if (list.size() > 0) {
        context.startActivity(intent);
      } else {
        Uri myUri = Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=" + context.getPackageName());
        intent = new Intent(Intent.ACTION_VIEW, myUri);
        context.startActivity(intent);
      }
    } catch (Exception e) {
      Logger.error("goToMarket error = %s", e.toString());
    }
  }

  private static final String CHARS = "[\\`,\\~,\\!,#,\\$,\\%,\\^,\\+,\\*,\\&,\\\\,\\/,\\?,\\|,\\:,\\<,\\>,\\{,\\},\\(,\\),\\',\\;,\\=,\\\",\\＊,\\，,\\－,\\＋,\\。,\\／,\\（,\\）,\\！,\\？,\\、,\\：,\\；]";

  /**
   * Returns true as soon as any single character from the CHARS class occurs anywhere in userName.
   * The pattern is compiled again on every call.
   */
  public static boolean containsSpecialChar(String userName) {
    Pattern pattern = Pattern.compile(CHARS);
    Matcher matcher = pattern.matcher(userName);
    return matcher.find();
  }

  public static boolean isChineseLanguage() {
    return Locale.CHINESE.getLanguage().equals(getLanguageCode());
  }

  /**
   * Compares dot-separated numeric parts left to right, over the length of currentVersion; the
   * first part that differs decides. A larger current part gives true, a larger upgrade part gives
   * false; e.g. "1.15.1" against "1.16.0" gives false at the second part. Equal parts, or any
   * parse or index exception, give true. Parts of upgradeVersion beyond the length of
   * currentVersion are not compared.
   */
  public static boolean isUpToDate(String currentVersion, String upgradeVersion) {
    try {
      Logger.info("check upgrade currentVersion = %s, newVersion = %s", currentVersion, upgradeVersion);
      String[] current = currentVersion.split("\\.");
      String[] upgrade = upgradeVersion.split("\\.");
      for (int i = 0; i < current.length; i++) {
        int oldDigit, newDigit;

        oldDigit = Integer.parseInt(current[i]);
        newDigit = Integer.parseInt(upgrade[i]);
        if (oldDigit < newDigit) {
          return false;
        }
        if (oldDigit > newDigit) {
          return true;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return true;
  }

  /**
   * 用yyyy-MM-dd形式的格式判断是不是today
   */
  public static boolean isToday(String dayString) {
    // Exact string match with today's yyyy-MM-dd in the default zone, so the input must use the
    // same zero-padded pattern; null gives false.
    String todayString = getTodayString();
    return todayString.equals(dayString);
  }

  /**
   * First tries the store tied to the build channel, then the market intent with no package set.
   * Only when both throw ActivityNotFoundException does it send a "market_app_not_found" event
   * with the current user's mobile (empty when there is no user) and show a toast.
   */
  public static void openMarketOrFallback(final Activity context) {
    try {
      openMarketWithChannel(context, getChannel());
    } catch (ActivityNotFoundException e) {
      Logger.error(e.getLocalizedMessage());
      // fallback to default market
      try {
        openMarketWithChannel(context, null);
      } catch (ActivityNotFoundException e2) {
        String phone = "";
        User currentUser = MainApplication.getInstance().getComponent().getRepository().getCurrentUser();
        if (currentUser != null) {
          phone = currentUser.getMobile();
        }
        Map<String, String> extra = new HashMap<>(1);
        extra.put("user_mobile", phone);
        AnalyticsEvents.INSTANCE.sendEvent(context, "market_app_not_found",
            extra, "");
        Toast.makeText(context, context.getString(R.string.evaluate_alert_activity_not_found),
            Toast.LENGTH_SHORT).show();
      }
    }

  }

  /**
   * For a known channel name, compared in lower case, pins the intent to that store app's package;
   * an empty or unknown channel leaves it unpinned. startActivity throws ActivityNotFoundException
   * when nothing handles the intent, and openMarketOrFallback relies on that.
   */
  private static void openMarketWithChannel(Activity context, String channel) {
    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (!TextUtils.isEmpty(channel)) {
      switch (channel.toLowerCase()) {
        case "google":
          intent.setPackage("com.android.vending");
          break;
        case "samsung":
          intent.setPackage("com.sec.android.app.samsungapps");
          break;
        case "tencent":
          intent.setPackage("com.tencent.android.qqdownloader");
          break;
      }
    }
    context.startActivity(intent);
  }

  /* 可用存储少于2%时返回 true */

  public static boolean isStorageLow() {
    // Measures the data partition as available over total bytes; e.g. 1 GB free of 64 GB gives
    // about 0.0156, below 0.02, so true.
    StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
    long availableSize;
    boolean isLow;
    availableSize = statFs.getAvailableBytes();
    long allSize;
    allSize = statFs.getTotalBytes();
    float percent = (float) availableSize / allSize;
    Logger.info("当前剩余空间:" + (availableSize / (1024.0f * 1024)) + "MB, 百分比：" + percent);
    isLow = percent < 0.02;
    return isLow;
  }

  /**
   * Accepts the first call and any call at least 1000 ms after the last accepted one, updating
   * lastActionTime only when it accepts. E.g. calls at 5000, 5600 and 6100 ms give true, false,
   * true: 5600 is within 1 s of 5000, and 6100 is 1100 ms after it. elapsedRealtime is unaffected
   * by wall-clock changes.
   */
  public static boolean isNotRapidRepeat() {
    long time = SystemClock.elapsedRealtime();
    if (lastActionTime == 0) {
      lastActionTime = time;
      return true;
    } else {
      if (Math.abs(time - lastActionTime) < 1000) {
        return false;
      }
      lastActionTime = time;
      return true;
    }
  }

  /**
   * Splits the seconds into minutes and remainder and zero-pads each to two digits, e.g. 125 gives
   * "02:05"; minutes of 100 or more keep all digits. A passed builder is cleared and reused,
   * otherwise a new one is made.
   */
  public static String formatMinuteSecond(StringBuilder stringBuilder, long timeSeconds) {
    long minutes, seconds;
    if (timeSeconds < 60) {
      minutes = 0;
      seconds = timeSeconds;
    } else {
      minutes = timeSeconds / 60;
      seconds = timeSeconds - minutes * 60;
    }
    String minuteString = "" + minutes;
    if (minutes < 10) {
      minuteString = "0" + minuteString;
    }

    String secondString = "" + seconds;
    if (seconds < 10) {
      secondString = "0" + secondString;
    }

    if (stringBuilder == null) {
      stringBuilder = new StringBuilder(8);
    } else {
      stringBuilder.setLength(0);
    }
    Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
    return formatter.format("%s:%s", minuteString, secondString).toString();
  }

  /**
   * Rounds up to whole minutes with a minimum of 1: 0 or 59 seconds give 1, 120 gives 2 and 121
   * gives 3. A space and the min_unit string follow.
   */
  public static String formatMinutesRounded(Context context, StringBuilder stringBuilder, long timeSeconds) {
    long minutes;
    if (timeSeconds < 60) {
      minutes = 1;
    } else {
      minutes = timeSeconds / 60;
      long seconds = timeSeconds - minutes * 60;
      if (seconds > 0) {
        minutes += 1;
      }
    }
    String minuteString = "" + minutes;

    if (stringBuilder == null) {
      stringBuilder = new StringBuilder(8);
    } else {
      stringBuilder.setLength(0);
    }
    Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
    return formatter.format("%s " + context.getString(R.string.min_unit), minuteString).toString();
  }

  /**
   * Truncates to whole minutes: 59 seconds give 0 and 119 give 1. A space and min_unit follow.
   */
  public static String formatMinutes(Context context, StringBuilder stringBuilder, long timeSeconds) {
    long minutes;
    if (timeSeconds < 60) {
      minutes = 0;
    } else {
      minutes = timeSeconds / 60;
    }
    String minuteString = "" + minutes;

    if (stringBuilder == null) {
      stringBuilder = new StringBuilder(8);
    } else {
      stringBuilder.setLength(0);
    }
    Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
    return formatter.format("%s " + context.getString(R.string.min_unit), minuteString).toString();
  }

  /**
   * Null, empty or unparseable text gives null, and parse errors are logged.
   * SimpleDateFormat.parse accepts trailing text after a valid prefix.
   */
  public static Date parseUtcDate(String dateString) {
    if (TextUtils.isEmpty(dateString)) {
      return null;
    }
    utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    try {
      return utcDateFormat.parse(dateString);
    } catch (ParseException exception) {
      Logger.error("from UTC error = %s", exception.getMessage());
    }
    return null;
  }

  public static String getPackageName() {
    return "com.synotor.bluemango.android";
  }

  public static String getAppName() {
    return MainApplication.getAppContext().getString(com.synotor.bluemango.android.R.string.app_name);
  }

  public static int getVersionCode() {
    return 11501;
  }

  public static String getVersionName() {
    return "1.15.1";
  }

  // Accepts only names of the form "cpu" followed by digits.
  private static FileFilter cpuFileFilter() {
    // Checking starts after the "cpu" prefix, so a bare "cpu" name passes, while names such as
    // "cpufreq" or "cpuidle" fail.
    return file -> {
      String path = file.getName();
      if (path.startsWith("cpu")) {
        for (int i = 3; i < path.length(); i++) {
          if (path.charAt(i) < '0' || path.charAt(i) > '9') {
            return false;
          }
        }
        return true;
      }
      return false;
    };
  }

  /**
   * Reads the CHANNEL meta-data of this package, defaulting to "release" when the key is absent; a
   * NameNotFoundException gives "debug".
   */
  public static String getChannel() {
    Context context = MainApplication.getAppContext();
    try {
      ApplicationInfo info = context.getPackageManager().
          getApplicationInfo("com.synotor.bluemango.android", PackageManager.GET_META_DATA);
      String channel = info.metaData.getString("CHANNEL", "release");
      Logger.info("getChannel, channel from appinfo = %s", channel);
      return channel;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return "debug";
  }

  /**
   * Returns the text between the first "(" and the last ")", e.g. "x(12)" gives "12"; null when
   * there is no "(".
   */
  public static String extractParenthesized(String str) {
    if (!str.contains("(")) {
      return null;
    }
    return str.substring(str.indexOf("(") + 1, str.lastIndexOf(")"));
  }

  /**
   * Gets the number of cores available in this device, across all processors.
   * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
   *
   * @return The number of cores, or 0 if failed to get result
   */
  public static int getCpuCoreCount() {
    try {
      //Get directory containing CPU info
      File dir = new File("/sys/devices/system/cpu/");
      //Filter to only list the devices we care about
      File[] files = dir.listFiles(cpuFileFilter());
      // listFiles returns null when the directory cannot be listed; requireNonNull turns that into
      // the caught NullPointerException, which gives 0.
      Objects.requireNonNull(files);
      //Return the number of cores (virtual CPU devices)
      return files.length;
    } catch (SecurityException | NullPointerException e) {
      Logger.debug("getCpuCores error, %s", e.getMessage());
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * Keeps the highest per-core maximum in MHz and divides by 1000 for GHz, e.g. cores at 1800 and
   * 2400 MHz give 2.4; 0 when no core is found or readable.
   */
  public static float getMaxCpuFrequencyGhz() {
    float maxFreq = 0;
    for (int i = 0; i < getCpuCoreCount(); i++) {
      int frequency = readCpuMaxFreq(i);
      maxFreq = Math.max(maxFreq, frequency);
    }
    return maxFreq / 1000;
  }

  /**
   * cpuinfo_max_freq is reported by the kernel in kHz, so dividing by 1000 gives MHz, e.g. 2400000
   * gives 2400; any failure is logged and gives 0.
   */
  private static int readCpuMaxFreq(int cpu) {
    int memory = 0;
    try {
      String format = "/sys/devices/system/cpu/cpu%s/cpufreq/cpuinfo_max_freq";
      String file = String.format(format, cpu);
      FileReader fileReader = new FileReader(file);
      BufferedReader bufferedReader = new BufferedReader(fileReader);
      String freqString = bufferedReader.readLine();
      memory = Integer.parseInt(freqString) / 1000;
      bufferedReader.close();
    } catch (Exception e) {
      Logger.logException(e, "getCpuFrequency error");
      e.printStackTrace();
    }
    return memory;
  }

  /**
   * Saved locale's language if one is stored, else the configuration locale's; getLocalizedString
   * switches on this value.
   */
  public static String getLanguageCode() {
    Locale saved = LocaleUtils.getSavedLocale();
    Locale locale = saved != null ? saved : LocaleUtils.getConfigLocale();
    return locale.getLanguage();
  }

  // 形如 "Asia/Shanghai"
  public static String getTimeZoneId() {
    return TimeZone.getDefault().getID();
  }

  public static String formatDotDate(Date date) {
    return dotDateFormat.format(date);
  }

  public static Date parseCompactDate(String dateStr) {
    try {
      return dateFormatCompact.parse(dateStr);
    } catch (ParseException e) {
      Logger.error("getDateFromStr error = %s", e.getMessage());
    }
    return null;
  }

  public static String getTodayString() {
    return formatDashDate(new Date());
  }

  public static String formatCompactDate(Date date) {
    try {
      return dateFormatCompact.format(date);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Parses yyyy-MM-dd in the default zone to epoch milliseconds at the start of that day; any
   * exception, including one from null input, gives 0.
   */
  public static long parseDateMillis(String first) {
    try {
      return dateFormatDay.parse(first).getTime();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Any exception from formatting, such as one from a null date, gives an empty string instead of
   * propagating.
   */
  public static String formatDashDate(Date date) {
    try {
      return dateFormatDay.format(date);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public static String formatTime(long seconds) {
    return timeFormatShort.format(seconds);
  }

  /**
   * Returns the text before the first "(", e.g. "x(y)" gives "x"; input without "(" is logged and
   * gives an empty string.
   */
  public static String getInternationalPhoneCode(String regionStr) {
    if (regionStr.contains("(")) {
      String regex = Pattern.quote("(");
      String code = regionStr.split(regex)[0];
      return code;
    } else {
      Logger.error("getInternationalPhoneCode, incorrect regionStr: %s", regionStr);
      return "";
    }
  }


}
