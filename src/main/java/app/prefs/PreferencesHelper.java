/*
 * Lists the stored values as getter and setter pairs, some with a clear method. Most values are
 * flags, strings and numbers; a few are whole objects such as ClientConfig, LoginState and the
 * network list. Keyed lookups take the key as an argument: a chat uuid for unread counts, a
 * resource name for web resources, and a raw key for getString and putString.
 */
package app.prefs;

import app.login.LoginState;
import com.synotor.bluemango.data.db.model.ClientConfig;
import com.synotor.bluemango.data.db.model.LocalDebugConfig;
import com.synotor.bluemango.data.db.model.LocalDevModeConfig;
import com.synotor.bluemango.data.prefs.model.Network;
import java.util.List;

/**
 * The app's stored settings, implemented by AppPreferencesHelper. Declared in Java so that Kotlin
 * callers read the getters as properties (currentUserId, accessToken, deviceUuidInSp, isLoggedIn).
 */
public interface PreferencesHelper extends PreferenceAccessor {
    /**
     * The device uuid, the user id and the access token are each read and written here; only the
     * user id and the token also have a clear method.
     */
    String getDeviceUuidInSp();
    void saveDeviceUuid(String deviceUuid);
    boolean isLoggedIn();
    String getCurrentUserId();
    void setCurrentUserId(String uuid);
    void clearCurrentUser();
    String getAccessToken();
    void setAccessToken(String accessToken);
    void clearAccessToken();
    boolean isNeedDatabase();
    void setNeedUploadDb(boolean needDatabase);
    boolean hasGift();
    void setHasGift(boolean newGift);
    LoginState getLastLoginInput();
    void setLastLoginInput(LoginState loginInput);
    String getLastOpenAppDate();
    void setLastOpenAppDate(String date);
    int getNeedShowRatingDialog();
    void setNeedShowRatingDialog(int needShowRatingDialog);
    boolean isFirstOpenApp();
    void setFirstOpenApp(boolean isFirstOpenApp);
    ClientConfig getClientConfig();
    void saveClientConfig(ClientConfig clientConfig);
    /**
     * The debug-config read takes an allowUseProxy flag, while the write takes none.
     */
    LocalDebugConfig getSpLocalDebugConfig(boolean allowUseProxy);
    void setLocalDebugConfig(LocalDebugConfig localDebugConfig);
    LocalDevModeConfig getSpLocalDevModeConfig();
    void setDevModeConfig(LocalDevModeConfig localDevModeConfig);
    boolean isDeveloperMode();
    String getUploadLogFileFlag();
    void setLogUploadState(String level);
    int getTargetClockInTime();
    void setTargetClockInTime(int duration);
    void setClockInTargetChanged(boolean value);
    boolean isDeviceAttributionReported();
    void setDeviceAttributionReported(boolean reported);
    String getWebResourceVersion(String resourceName);
    String getWebResourceMD5(String resourceName);
    String getWebResourceSource(String resourceName);
    List<Network> getNetworkList();
    void saveNetworkList(List<Network> networkList);
    /**
     * Unread counts are stored per chat uuid, and set, get and clear each take that uuid.
     */
    void setChatUnreadCount(String chatUuid, int count);
    int getChatUnreadCount(String chatUuid);
    void clearChatUnreadCount(String chatUuid);
    void setOaid(String oaid);
    String getOaidCache();
    void setSettingRedPoint(String data);
    void setRegistrationIdReported(boolean value);
    boolean isRegistrationIdReported();
    boolean isAutoLoginEnabled();
    void setAutoLoginEnabled(boolean value);
    /**
     * Raw string access by key, with the caller's default for a missing value.
     */
    String getString(String key, String defaultValue);
    void putString(String key, String value);
    /**
     * The pending VIP order is three values written together by setVipPendingPage, read by three
     * separate getters, with clearVipSubscriptionOrderPending alongside them.
     */
    String getVipSubscriptionOrderPendingPageEntry();
    String getVipSubscriptionOrderPendingPageManualKey();
    long getVipSubscriptionOrderPendingTimestamp();
    boolean isVipOrderPending();
    void setVipPendingPage(String pageEntry, String pageManualKey, long timestamp);
    void clearVipSubscriptionOrderPending();
    void setEnvironmentName(String environment);
    void setIndividuationSwitch(boolean value);
    boolean isIndividuationEnabled();
    boolean isShowDevicePoor();
    void hideDevicePoor();
    boolean consumeFirstClickRegisterFlag();
}
