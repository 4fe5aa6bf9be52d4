/*
 * Maps between the localized labels in R.array.support_languages and Locale values, and announces
 * a chosen label to the screen. The labels are matched by position: index 0 stands for the system
 * locale, and indexes 1 to 6 stand for Simplified Chinese, Traditional Chinese, English, Korean,
 * Spanish and Japanese. detectCurrentLanguage turns the saved locale into a label. setLanguage
 * turns a label back into a locale, applies and stores it, then emits on languageFlow so the
 * activity can react.
 */
package com.synotor.bluemango.ui.setting.languages

import android.app.Application
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.base.BaseViewModel
import com.synotor.bluemango.util.LocaleUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import app.data.AppDataManager
import java.util.Locale
import javax.inject.Inject

@HiltViewModel
class LanguagesViewModel @Inject constructor(
    application: Application,
) : BaseViewModel(application) {
    private var selectedLanguage = ""

    /**
     * With no replay and one slot of extra buffer, tryEmit in setLanguage does not suspend, and a
     * subscriber that arrives later does not receive earlier labels.
     */
    private val languageChannel = MutableSharedFlow<String>(
        extraBufferCapacity = 1,
    )
    val languageFlow: SharedFlow<String> = languageChannel

    fun detectCurrentLanguage(): String {
        // The property getter reloads the string array on every access, so it is read once into a
        // local.
        val supportedLanguages = supportedLanguages
        val savedLocale = LocaleUtils.getSavedLocale()
        if (savedLocale == null) {
            // With no saved locale, the result is the first label, the one that setLanguage maps
            // to the system locale.
            return supportedLanguages[0]
        }
        val language = savedLocale.language
        val country = savedLocale.country
        return if (language == Locale.CHINESE.language) {
            // For example, a saved zh_TW has country TW and gives label 2, while zh_CN or a plain
            // zh gives label 1.
            if (country == Locale.TRADITIONAL_CHINESE.country) {
                supportedLanguages[2]
            } else {
                supportedLanguages[1]
            }
        } else if (language == Locale.ENGLISH.language) {
            supportedLanguages[3]
        } else if (language == Locale.KOREAN.language) {
            supportedLanguages[4]
        } else if (language == "es") {
            supportedLanguages[5]
        } else if (language == Locale.JAPANESE.language) {
            supportedLanguages[6]
        } else {
            supportedLanguages[0]
        }
    }

    /**
     * - Use String path to obtain the supported language list
     */
    val supportedLanguages: List<String>
        get() = MainApplication.getInstance().resources.getStringArray(R.array.support_languages)
            .toList()

    fun setLanguage(value: String) {
        selectedLanguage = value

        // Change App language
        val supportedLanguages = supportedLanguages
        // Matching is on the exact label text; index 0 or any unknown label yields null, which
        // stands for the system locale.
        val locale = when (value) {
            supportedLanguages[1] -> {
                Locale.CHINESE
            }

            supportedLanguages[2] -> {
                Locale.TRADITIONAL_CHINESE
            }

            supportedLanguages[3] -> {
                Locale.ENGLISH
            }

            supportedLanguages[4] -> {
                Locale.KOREAN
            }

            supportedLanguages[5] -> {
                Locale("es")
            }

            supportedLanguages[6] -> {
                Locale.JAPANESE
            }

            else -> null
        }
        // The locale is applied before it is stored and emitted, so it is already set by the time
        // the activity reacts.
        LocaleUtils.setAppLocale(locale)
        // If use system Locale, store its tag
        AppDataManager.getDeviceInfo().userLanguage =
            if (locale == null) {
                // A null locale stores the system locale's tag, so userLanguage receives a
                // concrete tag in both branches.
                LocaleUtils.toLocaleTag(LocaleUtils.getSystemLocale())!!
            } else {
                LocaleUtils.toLocaleTag(locale)!!
            }
        // Notify UI
        languageChannel.tryEmit(selectedLanguage)
    }
}
