package cn.jiguang.api.utils;

import android.content.Context;

/**
 * Stand-in for Jiguang's JCollectionAuth (the push SDK's data-collection consent). The SDK is not
 * served and nothing here collects data, so the consent the app gives or withholds goes nowhere.
 */
public class JCollectionAuth {
    /**
     * Empty in this stub, unlike the Jiguang SDK, where this call records whether the user has
     * agreed to data collection and the push SDK holds back its work until consent is given.
     */
    public static void setAuth(Context context, boolean auth) {
    }

    public static void enableAutoWakeup(Context context, boolean enable) {
    }
}
