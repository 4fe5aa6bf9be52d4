package com.synotor.bluemango.util;

import android.os.LocaleList;

import java.util.Locale;

/**
 * 提供 android.os.LocaleList 的兼容访问
 */
public abstract class LocaleListUtils {

    /**
     * 由给定的 Locale 数组创建 LocaleList
     */
    public static LocaleList create(Locale[] localeList) {
        // android.os.LocaleList exists from API 24, so call this only on such devices.
        return new LocaleList(localeList);
    }
}
