/*
 * Unlike androidx's WebViewCompat, this ignores the context and calls the platform method
 * directly, with no fallback for API levels where WebView lacks that method.
 */
package androidx.webkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

/**
 * Stand-in for androidx.webkit's WebViewCompat (androidx.webkit is not served by Maven Central):
 * the one call the app makes, the installed WebView package, read from the platform.
 */
public final class WebViewCompat {
    private WebViewCompat() {
    }

    public static PackageInfo getCurrentWebViewPackage(Context context) {
        return WebView.getCurrentWebViewPackage();
    }
}
