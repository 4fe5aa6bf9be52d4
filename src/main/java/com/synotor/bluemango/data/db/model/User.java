/*
 * Persists one account's profile as a Realm record, serialized by Gson through UserAdapter.
 * Besides plain columns, several String fields hold JSON text: otherInfo, attributes, infoJson,
 * teacher, featureControl, vipFeatureControl, dataCollect and myTab. Typed accessors parse that
 * text into a fresh JSONObject on every call and read keys with opt defaults. Writes mutate the
 * parsed copy and store its toString back into the field. The parse helpers return an empty object
 * on empty or malformed text, so reads fall back to defaults. updateFromServerUser merges a server
 * copy into the database, keeping the local otherInfo and token and rebuilding Setting from the
 * server attributes.
 */
package com.synotor.bluemango.data.db.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.logging.Logger;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.synotor.bluemango.data.db.adapter.UserAdapter;
import com.synotor.bluemango.data.network.model.SyncType;
import com.synotor.bluemango.ui.setting.account.AccountBindViewModel;
import com.synotor.bluemango.util.SubjectHolder;
import com.synotor.bluemango.util.DateUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_synotor_bluemango_data_db_model_UserRealmProxyInterface;
import io.realm.internal.Keep;
import io.realm.internal.RealmObjectProxy;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Implements the generated proxy interface, so every getter and setter goes through
 * realmGet$/realmSet$. On an unmanaged instance those touch the plain fields declared below; on a
 * managed record Realm's generated proxy subclass overrides them to read and write storage
 * instead.
 */
@JsonAdapter(UserAdapter.class)
@Keep
public class User extends RealmObject implements com_synotor_bluemango_data_db_model_UserRealmProxyInterface {
    public static final String IS_SHOW_TEAM_TAB = "is_show_team_tab";
    /**
     * Prefix passed as the first format argument of every error log line in this class.
     */
    private static final String TAG = "User";
    /**
     * Primary key: updateUserData's insertOrUpdate matches on this value, so a server copy with
     * the same uuid replaces the stored row rather than adding a second one.
     */
    @PrimaryKey
    private String uuid;
    private String avatar;
    private String avatarUrl;
    private String displayName;
    private String username;
    private String mobile;
    /**
     * May be null; getInsensitiveName skips it when empty and falls through to the username.
     */
    @Nullable
    private String email;
    private String sex;
    private String socialId;
    /**
     * JSON text read by getAttributesJson; it carries global_settings, the push status, the proxy
     * flag, the clock-in target, the estimate time and the time zone.
     */
    private String attributes;
    /**
     * Kept from the local record during a server merge, because updateUserData copies it onto the
     * incoming object.
     */
    private String token;
    private boolean showTogether;
    private String balance;
    private String balanceUs;
    /**
     * JSON text holding student_info, vip, red point data, student assets, the student object and
     * a teacher object; parsed on demand by getInfoJson.
     */
    private String infoJson;
    /**
     * Never null on an instance built by the constructor, which getGifts and hasGift depend on.
     */
    private RealmList<GiftInfo> gifts;
    private RealmList campaigns;
    private int practiceCount;
    private int practiceDays;
    @SerializedName("is_device_kicked")
    private boolean isDeviceKicked;
    private String position;
    /**
     * JSON text of client-side state such as sync ids, toggles, tempo and parent control; survives
     * server merges because updateUserData copies it across.
     */
    private String otherInfo;
    /**
     * Linked Setting record, resolved and refreshed by updateSettingFromAttributes.
     */
    private Setting setting;
    /**
     * Epoch milliseconds held as text; isVipActive turns it into a long with Long.parseLong, so it
     * must be numeric whenever it is non-empty.
     */
    private String serverTime;
    @Nullable
    private String organizationInfo;
    @Nullable
    private String fundAccounts;
    /**
     * JSON text read by getTeacherFieldJson; a separate source from the teacher object nested
     * inside infoJson.
     */
    private String teacher;
    // vip过期日期
    private String vipLastDay;
    // 打卡目标时长
    @Deprecated
    private int mTargetClockInTime;
    // 上次钢琴评估的时间
    private String lastPianoEstimateTime;
    private String social;
    @SerializedName("uid")
    private String uid;
    @SerializedName("is_vip_related")
    private boolean isVipRelated;
    @Required
    @NonNull
    private String dataCollect;
    @Required
    @NonNull
    private String vipFeatureControl;
    @Required
    @NonNull
    private String featureControl;
    @Required
    @NonNull
    private String myTab;
    /**
     * Plain counter with no JSON behind it; starts at 0 from the constructor.
     */
    private int remainingCount;

    @Ignore
    private transient JSONObject transientAnalyticsProfile;

    /**
     * Public no-argument constructor; Realm instantiates records through it, including its
     * generated proxy subclass.
     */
    public User() {
        // When the instance is the generated proxy, its object context is injected first so the
        // realmSet$ default writes below go through the proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        // Gifts and campaigns start as empty lists, which getGifts relies on for its @NonNull. The
        // four @Required JSON fields start as "" to match their @NonNull, and their parsers
        // map "" to an empty object.
        realmSet$gifts(new RealmList<>());
        realmSet$campaigns(new RealmList<>());
        // Target clock-in default kept until parseAttributeInfo reads clock_target from the
        // attributes.
        realmSet$mTargetClockInTime(600);
        // Empty estimate time until a server merge finds piano_estimate_ctime in the attributes.
        realmSet$lastPianoEstimateTime("");
        realmSet$isVipRelated(false);
        realmSet$remainingCount(0);
        realmSet$vipFeatureControl("");
        realmSet$featureControl("");
        realmSet$myTab("");
        realmSet$dataCollect("");
        // The analytics profile begins absent; only setTransientAnalyticsProfile fills it.
        transientAnalyticsProfile = null;
    }

    /**
     * Both branches perform the same merge. It runs directly when getRealm().isInTransaction() is
     * true; otherwise it is handed to getRealm().executeTransaction as a lambda.
     */
    public void updateFromServerUser(User serverUser) {
        // Realm refuses to open a write transaction while one is already open, so the merge runs
        // inline inside an existing transaction and opens its own otherwise. getRealm() must
        // return this record's Realm, so this is only meaningful on a managed object.
        if (getRealm().isInTransaction()) {
            updateUserData(serverUser);
        } else {
            getRealm().executeTransaction((realm) -> updateUserData(serverUser));
        }
    }

    /**
     * Maps each SyncType to its otherInfo key. optLong yields 0 when the key is absent or not
     * numeric, and any type without a case here also returns the initial 0.
     */
    public long getSyncId(SyncType type) {
        JSONObject otherInfoJson = getOtherInfoJson();
        long syncId = 0;
        switch (type) {
            case UserInfo:
                // Example: with otherInfo {"user_info_sync_id":42} this returns 42; with empty or
                // unparsable otherInfo it returns 0.
                syncId = otherInfoJson.optLong(OtherInfo.USER_INFO_SYNC_ID);
                break;
            case Practice:
                syncId = otherInfoJson.optLong(OtherInfo.PRACTICE_SYNC_ID);
                break;
            case CommentSymbol:
                syncId = otherInfoJson.optLong(OtherInfo.COMMENT_SYMBOL_SYNC_ID);
                break;
            case SheetList:
                syncId = otherInfoJson.optLong(OtherInfo.SHEET_LIST_SYNC_ID);
                break;
            case ClockIn:
                syncId = otherInfoJson.optLong(OtherInfo.CLOCK_IN_SYNC_ID);
                break;
            case ClockInShare:
                syncId = otherInfoJson.optLong(OtherInfo.CLOCK_IN_SHARE_SYNC_ID);
                break;
            case Symbol:
                syncId = otherInfoJson.optLong(OtherInfo.SYMBOL_SYNC_ID);
                break;
        }
        return syncId;
    }

    /**
     * Read-modify-write of the whole otherInfo text: other keys are kept, only the key for this
     * type is replaced, and the result is written back through setOtherInfo.
     */
    public void setSyncId(SyncType type, long id) {
        JSONObject otherInfoJson = getOtherInfoJson();
        try {
            switch (type) {
                case UserInfo:
                    otherInfoJson.put(OtherInfo.USER_INFO_SYNC_ID, id);
                    break;
                case Practice:
                    otherInfoJson.put(OtherInfo.PRACTICE_SYNC_ID, id);
                    break;
                case CommentSymbol:
                    otherInfoJson.put(OtherInfo.COMMENT_SYMBOL_SYNC_ID, id);
                    break;
                case SheetList:
                    otherInfoJson.put(OtherInfo.SHEET_LIST_SYNC_ID, id);
                    break;
                case ClockIn:
                    otherInfoJson.put(OtherInfo.CLOCK_IN_SYNC_ID, id);
                    break;
                case ClockInShare:
                    otherInfoJson.put(OtherInfo.CLOCK_IN_SHARE_SYNC_ID, id);
                    break;
                case Symbol:
                    otherInfoJson.put(OtherInfo.SYMBOL_SYNC_ID, id);
                    break;
            }
            // Serializing after the switch means a type without a case still rewrites otherInfo,
            // just without changes.
            setOtherInfo(otherInfoJson.toString());
        } catch (JSONException e) {
            Logger.error("%s setSyncId error = %s", TAG, e.toString());
        }
    }

    /**
     * Builds the batch request body containing only the user-info sync id. Example: a stored id of
     * 42 gives {"user_info":42}; no stored id gives {"user_info":0}. null is returned only when
     * the put throws.
     */
    public JSONObject getBatchSyncObject() {
        try {
            JSONObject otherInfoJson = getOtherInfoJson();
            JSONObject obj = new JSONObject();
            obj.put("user_info", otherInfoJson.optLong(OtherInfo.USER_INFO_SYNC_ID));
            Logger.debug("otherInfoJson = %s", otherInfoJson);
            return obj;
        } catch (JSONException e) {
            Logger.error("%s getBatchSyncObject error = %s", TAG, e.toString());
        }
        return null;
    }

    /**
     * True only when the attributes' proxy value is exactly "api-test"; getUseProxy supplies "no
     * proxy" when the key is absent, so the default is false.
     */
    public boolean allowUseProxy() {
        String useProxy = getUseProxy();
        return !TextUtils.isEmpty(useProxy) && "api-test".equals(useProxy);
    }

    public void setUuid(String uuid) {
        realmSet$uuid(uuid);
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    public String getAvatar() {
        return realmGet$avatar();
    }

    public void setAvatar(String avatar) {
        realmSet$avatar(avatar);
    }

    /**
     * optString returns an empty string when no local path has been recorded.
     */
    public String getAvatarLocalPath() {
        return getOtherInfoJson().optString(OtherInfo.AVATAR_LOCAL_PATH);
    }

    /**
     * Passing null to JSONObject.put removes the key, so setAvatarLocalPath(null) clears the
     * stored path instead of writing a null value.
     */
    public void setAvatarLocalPath(@Nullable String path) {
        JSONObject json = getOtherInfoJson();
        try {
            json.put(OtherInfo.AVATAR_LOCAL_PATH, path);
            setOtherInfo(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setAvatarLocalPath error = %s", TAG, e.toString());
        }
    }

    public void setAvatarUrl(String url) {
        realmSet$avatarUrl(url);
    }

    public String getAvatarUrl() {
        return realmGet$avatarUrl();
    }

    public String getUsername() {
        return realmGet$username();
    }

    public void setUsername(String username) {
        realmSet$username(username);
    }

    public String getMobile() {
        return realmGet$mobile();
    }

    public void setMobile(String mobile) {
        realmSet$mobile(mobile);
    }

    public String getSex() {
        return realmGet$sex();
    }

    public void setSex(String sex) {
        realmSet$sex(sex);
    }

    public String getSocialId() {
        return realmGet$socialId();
    }

    public void setSocialId(String socialId) {
        realmSet$socialId(socialId);
    }

    public String getAttributes() {
        return realmGet$attributes();
    }

    /**
     * Reads the push status out of attributes; the comparison ignores case, so "ON" also counts,
     * while "off", any other text or an absent key yield false.
     */
    public boolean getIsWeChatNotificationEnabled() {
        JSONObject json = getAttributesJson();
        String value = json.optString(AttributeInfo.WX_PUSH_STATUS);
        return value.equalsIgnoreCase("on"); // default value is false
    }

    /**
     * Writes the literal "on" or "off" back into the attributes JSON, leaving every other
     * attribute key as it was.
     */
    public void setIsWeChatNotification(boolean enable) {
        try {
            String status = enable ? "on" : "off";
            JSONObject json = getAttributesJson();
            json.put(AttributeInfo.WX_PUSH_STATUS, status);
            setAttributes(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setIsWeChatNotification error = %s", TAG, e.toString());
        }
    }

    public void setAttributes(String attributes) {
        realmSet$attributes(attributes);
    }

    public String getToken() {
        return realmGet$token();
    }

    public void setToken(String token) {
        realmSet$token(token);
    }

    /**
     * Stores the timestamp inside infoJson under a fixed key; no unit or range is checked here.
     */
    public void updateAgoraTokenTime(long time) {
        JSONObject json = getInfoJson();

        try {
            json.put("update_agora_token_time", time);
            setInfoJson(json.toString());
        } catch (JSONException e) {
            Logger.error("%s updateAgoraTokenTime error = %s", TAG, e.toString());
        }
    }

    /**
     * optLong returns 0 when the time was never stored or the stored value is not numeric.
     */
    public long getUpdateAgoraTokenTime() {
        JSONObject json = getInfoJson();
        return json.optLong("update_agora_token_time");
    }

    public boolean isShowTogether() {
        return realmGet$showTogether();
    }

    public void setShowTogether(boolean showTogether) {
        realmSet$showTogether(showTogether);
    }

    public String getBalance() {
        return realmGet$balance();
    }

    public void setBalance(String balance) {
        realmSet$balance(balance);
    }

    public String getBalanceUs() {
        return realmGet$balanceUs();
    }

    public void setBalanceUs(String balanceUs) {
        realmSet$balanceUs(balanceUs);
    }

    @NonNull
    public RealmList<GiftInfo> getGifts() {
        return realmGet$gifts();
    }

    public void setGifts(RealmList<GiftInfo> gifts) {
        realmSet$gifts(gifts);
    }

    public RealmList getCampaigns() {
        return realmGet$campaigns();
    }

    public void setCampaigns(RealmList campaigns) {
        realmSet$campaigns(campaigns);
    }

    /**
     * Returns the student grade only when student_info exists and its grade is an integer from 1
     * to 12. Example: grade 5 returns 5; grade 0, grade 13 or a non-numeric value (optInt falls
     * back to -1) returns null.
     */
    @Nullable
    public Integer getGrade() {
        JSONObject json = getInfoJson();
        JSONObject studentInfoJson = json.optJSONObject(InfoJsonKey.InfoJsonStudentInfo.KEY);
        if (studentInfoJson != null && studentInfoJson.has(InfoJsonKey.InfoJsonStudentInfo.GRADE)) {
            int grade = studentInfoJson.optInt(InfoJsonKey.InfoJsonStudentInfo.GRADE, -1);
            if (grade >= 1 && grade <= 12) {
                return grade;
            }
        }
        return null;
    }

    /**
     * No range check here: setGrade(13) is stored, but getGrade then returns null for it. A
     * missing student_info object is created before the grade is put.
     */
    public void setGrade(int grade) {
        try {
            JSONObject json = getInfoJson();
            JSONObject studentInfoJson = json.optJSONObject(InfoJsonKey.InfoJsonStudentInfo.KEY);
            if (studentInfoJson == null) {
                studentInfoJson = new JSONObject();
            }
            studentInfoJson.put(InfoJsonKey.InfoJsonStudentInfo.GRADE, grade);

            // Re-putting the object attaches a newly created student_info; when it already existed
            // it is the same instance, so the put is harmless.
            json.put(InfoJsonKey.InfoJsonStudentInfo.KEY, studentInfoJson);
            setInfoJson(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setGrade error = %s", TAG, e.toString());
        }

    }

    public void setFundAccounts(@Nullable String fundAccounts) {
        realmSet$fundAccounts(fundAccounts);
    }

    @Nullable
    public String getFundAccounts() {
        return realmGet$fundAccounts();
    }

    /**
     * Returns a new parsed copy each call, so mutations to it are lost unless the caller stores
     * its toString through setInfoJson.
     */
    public JSONObject getInfoJson() {
        if (TextUtils.isEmpty(realmGet$infoJson())) {
            return new JSONObject();
        }
        try {
            return new JSONObject(realmGet$infoJson());
        } catch (JSONException e) {
            Logger.error("%s getInfoJson error = %s", TAG, e.toString());
            return new JSONObject();
        }
    }

    public void setInfoJson(String infoJson) {
        realmSet$infoJson(infoJson);
    }

    public Setting getSetting() {
        return realmGet$setting();
    }

    /**
     * First picks which Setting to work on: the record's own, else the one on the given user, else
     * a new one. It then overlays values from attributes.global_settings, where every key defaults
     * to the setting's current value, so absent keys leave that value unchanged. The merge calls
     * it on the server copy with the local record as the argument.
     */
    public Setting updateSettingFromAttributes(@Nullable User user) {
        JSONObject settingJson = getAttributesJson().optJSONObject(AttributeInfo.SettingInfo.KEY);
        //如果本地的不为null，那就直接使用当前值
        if (realmGet$setting() != null) {
            // Stamps the owner's uuid on an existing Setting each time; the branch that adopts the
            // other user's Setting does not restamp it.
            realmGet$setting().setUserUuid(realmGet$uuid());
        } else {
            //如果本地的为null，就用传入的user的setting
            if (user != null && user.realmGet$setting() != null) {
                realmSet$setting(user.realmGet$setting());
            } else {
                //如果传入的也是null，那就只能重新创建了
                realmSet$setting(new Setting());
                realmGet$setting().setUserUuid(realmGet$uuid());
            }
        }

        // Without a global_settings object the chosen Setting is returned as it is, with no values
        // overlaid.
        if (settingJson != null) {
            // All values are read before any setter runs, so every fallback sees the Setting's
            // values as they were before this overlay.
            final String evaluateLevel = settingJson.optString(AttributeInfo.SettingInfo.KEY_EVALUATE_LEVEL, realmGet$setting().getSafeEvaluationLevel());
            final boolean warmEnable = settingJson.optBoolean(AttributeInfo.SettingInfo.KEY_WARM_ENABLE, realmGet$setting().isWarmTheme());
            final boolean cursorEnable = settingJson.optBoolean(AttributeInfo.SettingInfo.KEY_CURSOR_ENABLE, realmGet$setting().isShowCursor());
            final boolean playCounterEnable = settingJson.optBoolean(AttributeInfo.SettingInfo.KEY_COUNTER_ENABLE, realmGet$setting().isDemoCountDownBeforePlay());
            final boolean playResetEnable = settingJson.optBoolean(AttributeInfo.SettingInfo.KEY_PLAY_RESET_ENABLE, realmGet$setting().isDemoRestPlayOn());
            final int standardPitch = settingJson.optInt(AttributeInfo.SettingInfo.KEY_STANDARD_PITCH, realmGet$setting().getStandardPitch());
            final boolean playCirculative = settingJson.optBoolean(AttributeInfo.SettingInfo.KEY_PLAY_CIRCULATIVE, realmGet$setting().isDemoPlayCirculative());
            // Unlike the other keys, this one defaults to true rather than the current value, so a
            // global_settings object lacking it turns the synthetic sound font back on.
            final boolean syntheticSoundFont = settingJson.optBoolean(AttributeInfo.SettingInfo.KEY_SYNTHETIC_SOUND_FONT, true);
            final boolean accPlayCounterEnable = settingJson.optBoolean(AttributeInfo.SettingInfo.KEY_ACC_PLAY_COUNTER_ENABLE, realmGet$setting().isAccCountDownBeforePlay());
            final boolean accPlayResetEnable = settingJson.optBoolean(AttributeInfo.SettingInfo.KEY_ACC_PLAY_RESET_ENABLE, realmGet$setting().isAccRestPlayOn());
            final boolean accPlayCirculative = settingJson.optBoolean(AttributeInfo.SettingInfo.KEY_ACC_PLAY_CIRCULATIVE, realmGet$setting().isAccPlayCirculative());
            final String briefnessType = settingJson.optString(AttributeInfo.SettingInfo.KEY_SHEET_BRIEFNESS_TYPE, realmGet$setting().getSheetBriefnessType());
            final String evaluationMode = settingJson.optString(AttributeInfo.SettingInfo.KEY_STRINGS_EVALUATION_MODE, realmGet$setting().getEvaluationMode());

            final boolean sightSingingPlayCirculative = settingJson.optBoolean(AttributeInfo.SettingInfo.KEY_SIGHT_SINGING_PLAY_CIRCULATIVE, realmGet$setting().isSightSingingPlayCirculative());
            final boolean sightSingingResetEnable = settingJson.optBoolean(AttributeInfo.SettingInfo.KEY_SIGHT_SINGING_PLAY_RESET_ENABLE, realmGet$setting().isSightSingingResetPlayOn());
            final boolean sightSingingPlayCounterEnable = settingJson.optBoolean(AttributeInfo.SettingInfo.KEY_SIGHT_SINGING_PLAY_COUNTER_ENABLE, realmGet$setting().isSightSingingCountDownBeforePlay());
            final boolean sightSingingAccidentalEnable = settingJson.optBoolean(AttributeInfo.SettingInfo.KEY_SIGHT_SINGING_ACCIDENTAL_ENABLE, realmGet$setting().isPronounceAccidentals());

            realmGet$setting().setEvaluationLevel(evaluateLevel);
            realmGet$setting().setWarmTheme(warmEnable);
            realmGet$setting().setShowCursor(cursorEnable);
            realmGet$setting().setDemoCountDownBeforePlay(playCounterEnable);
            realmGet$setting().setDemoRestPlayOn(playResetEnable);
            realmGet$setting().setStandardPitch(standardPitch);
            realmGet$setting().setDemoPlayCirculative(playCirculative);
            realmGet$setting().setSyntheticSFEnable(syntheticSoundFont);
            realmGet$setting().setAccCountDownBeforePlay(accPlayCounterEnable);
            realmGet$setting().setAccRestPlayOn(accPlayResetEnable);
            realmGet$setting().setAccPlayCirculative(accPlayCirculative);
            realmGet$setting().setSheetBriefnessType(briefnessType);
            realmGet$setting().setEvaluationMode(evaluationMode);

            realmGet$setting().setSightSingingPlayCirculative(sightSingingPlayCirculative);
            realmGet$setting().setSightSingingResetPlayOn(sightSingingResetEnable);
            realmGet$setting().setSightSingingCountDownBeforePlay(sightSingingPlayCounterEnable);
            realmGet$setting().setPronounceAccidentals(sightSingingAccidentalEnable);
        }
        return realmGet$setting();
    }

    /**
     * Returns the sheet zoom text from global_settings, or an empty string when either the object
     * or the key is absent.
     */
    public String getSheetZoomFromSetting() {
        JSONObject settingJson = getAttributesJson().optJSONObject(AttributeInfo.SettingInfo.KEY);
        if (settingJson != null) {
            return settingJson.optString(AttributeInfo.SettingInfo.KEY_SHEET_ZOOM, "");
        }
        return "";
    }

    public void setSetting(Setting setting) {
        realmSet$setting(setting);
    }

    public boolean isDeviceKicked() {
        return realmGet$isDeviceKicked();
    }

    public void setDeviceKicked(boolean deviceKicked) {
        realmSet$isDeviceKicked(deviceKicked);
    }

    public String getServerTime() {
        return realmGet$serverTime();
    }

    public void setServerTime(String serverTime) {
        realmSet$serverTime(serverTime);
    }

    public int getPracticeCount() {
        return realmGet$practiceCount();
    }

    public void setPracticeCount(int practiceCount) {
        realmSet$practiceCount(practiceCount);
    }

    public int getPracticeDays() {
        return realmGet$practiceDays();
    }

    public void setPracticeDays(int practiceDays) {
        realmSet$practiceDays(practiceDays);
    }

    public String getOtherInfo() {
        return realmGet$otherInfo();
    }

    public void setOtherInfo(String otherInfo) {
        realmSet$otherInfo(otherInfo);
    }

    /**
     * Defaults to true: notifications count as enabled until a false is written under the key.
     */
    public boolean isEnableDeviceNotify() {
        return getOtherInfoJson().optBoolean(OtherInfo.DEVICE_NOTIFICATION, true);
    }

    public void setEnableDeviceNotify(boolean enable) {
        JSONObject json = getOtherInfoJson();
        try {
            json.put(OtherInfo.DEVICE_NOTIFICATION, enable);
            setOtherInfo(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setEnableDeviceNotify error = %s", TAG, e.toString());
        }
    }

    /**
     * Clock-in is enabled by default until setEnableClockIn(false) stores a value.
     */
    public boolean isEnableClockIn() {
        return getOtherInfoJson().optBoolean(OtherInfo.CLOCK_IN, true);
    }

    public void setEnableClockIn(boolean enable) {
        JSONObject json = getOtherInfoJson();
        try {
            json.put(OtherInfo.CLOCK_IN, enable);
            setOtherInfo(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setEnableClockIn error = %s", TAG, e.toString());
        }
    }

    /**
     * Read from the myTab JSON; an empty or unparsable myTab gives false.
     */
    public boolean isShowSalePercentage() {
        JSONObject json = getMyTabJson();
        return json.optBoolean(MyTab.IS_SHOW_SALE_PERCENTAGE, false);
    }

    /**
     * Auto clean defaults to on when otherInfo has no value for it.
     */
    public boolean isEnableAutoClean() {
        return getOtherInfoJson().optBoolean(OtherInfo.AUTO_CLEAN, true);
    }

    public void setEnableAutoClean(boolean enable) {
        JSONObject json = getOtherInfoJson();
        try {
            json.put(OtherInfo.AUTO_CLEAN, enable);
            setOtherInfo(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setEnableAutoClean error = %s", TAG, e.toString());
        }
    }

    /**
     * When no date was stored, optLong yields 0 and this returns the epoch instant, which sorts
     * before any real clean date.
     */
    public Date getLastAutoCleanDate() {
        JSONObject json = getOtherInfoJson();
        long timeStamp = json.optLong(OtherInfo.AUTO_CLEAN_LAST_DATE);
        return new Date(timeStamp);
    }

    /**
     * date must not be null, since getTime is called on it before the try block; the value is
     * stored as epoch milliseconds.
     */
    public void setLastAutoCleanDate(Date date) {
        JSONObject json = getOtherInfoJson();
        try {
            json.put(OtherInfo.AUTO_CLEAN_LAST_DATE, date.getTime());
            setOtherInfo(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setLastAutoCleanDate error = %s", TAG, e.toString());
        }
    }


    /**
     * Exact, case-sensitive match on the position column; any other value, or null, means not a
     * teacher.
     */
    public boolean isTeacher() {
        return !TextUtils.isEmpty(realmGet$position()) && "teacher".equals(realmGet$position());
    }

    /**
     * Requires both the position check and infoJson.teacher.authenticated being true. A missing
     * teacher object or key makes getBoolean throw, which is logged and treated as false.
     */
    public boolean isActiveTeacher() {
        if (!isTeacher()) {
            return false;
        }

        try {
            return getTeacherJson().getBoolean(InfoJsonKey.KEY_TEACHER_CERTIFICATE);
        } catch (JSONException e) {
            Logger.error("%s isActiveTeacher error = %s", TAG, e.toString());
        }
        return false;
    }

    /**
     * Returns false unconditionally; the infoJson uploader key is not consulted here.
     */
    public boolean isUploader() {
        return false;
    }

    public boolean isAssistantTeacher() {
        // 判断是否是助教老师，这边的老师数据是从 info_json 的 teacher 对象里拿的，
        // 和上面 isTeacher 的判断逻辑不一样
        try {
            // A missing teacher object means getTeacherJson logs once and returns an empty object,
            // getBoolean then throws and logs again, and the result is false.
            return getTeacherJson().getBoolean(InfoJsonKey.KEY_TEACHER_ASSISTANT);
        } catch (JSONException e) {
            Logger.error("%s isAssistantTeacher error = %s", TAG, e.toString());
        }
        return false;
    }

    @Nullable
    public String getPosition() {
        return realmGet$position();
    }

    public void setPosition(String position) {
        realmSet$position(position);
    }

    /**
     * Defaults to true, and the only writer stores false, so once dismissed the alert stays off
     * for this record.
     */
    public boolean isShowPartnerAlert() {
        return getOtherInfoJson().optBoolean(OtherInfo.IS_SHOW_PARTNER_ALERT, true);
    }

    public void setNotShowPartnerAlert() {
        JSONObject json = getOtherInfoJson();
        try {
            json.put(OtherInfo.IS_SHOW_PARTNER_ALERT, false);
            setOtherInfo(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setNotShowPartnerAlert error = %s", TAG, e.toString());
        }
    }

    /**
     * Same one-way pattern as the partner alert: true by default, and setNotShowNormalModeAlert
     * can only set it to false.
     */
    public boolean isShowNormalModeAlert() {
        return getOtherInfoJson().optBoolean(OtherInfo.IS_SHOW_NORMAL_ALERT, true);
    }

    public void setNotShowNormalModeAlert() {
        JSONObject json = getOtherInfoJson();
        try {
            json.put(OtherInfo.IS_SHOW_NORMAL_ALERT, false);
            setOtherInfo(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setNotShowNormalModeAlert error = %s", TAG, e.toString());
        }
    }

    /**
     * Returns the stored target, which is 600 on a new record until a merge parses clock_target
     * from the attributes.
     */
    public int getTargetClockInTime() {
        return realmGet$mTargetClockInTime();
    }

    public void setTargetClockInTime(int clockInTime) {
        realmSet$mTargetClockInTime(clockInTime);
    }

    public String getDisplayName() {
        return realmGet$displayName();
    }

    public void setDisplayName(String displayName) {
        realmSet$displayName(displayName);
    }

    public int getRemainingCount() {
        return realmGet$remainingCount();
    }

    public void setRemainingCount(int remainingCount) {
        realmSet$remainingCount(remainingCount);
    }

    /**
     * Picks the first non-empty source in this order: display name as is, then mobile, email or
     * username, each passed through maskMobile. Example: no display name and a stored mobile means
     * the masked mobile is returned even when an email exists.
     */
    public String getInsensitiveName() {
        if (!TextUtils.isEmpty(realmGet$displayName())) {
            return realmGet$displayName();
        } else if (!TextUtils.isEmpty(realmGet$mobile())) {
            return AccountBindViewModel.Companion.maskMobile(realmGet$mobile());
        } else if (!TextUtils.isEmpty(realmGet$email())) {
            return AccountBindViewModel.Companion.maskMobile(realmGet$email());
        } else {
            return AccountBindViewModel.Companion.maskMobile(realmGet$username());
        }
    }

    public String getTeacher() {
        return realmGet$teacher();
    }

    public void setTeacher(String teacher) {
        realmSet$teacher(teacher);
    }

    /**
     * Returns true only when infoJson has a new_red_points object containing teacher_remind set to
     * true; a missing object or key, or a non-object value, gives false.
     */
    public boolean getTeacherRedPoint() {
        JSONObject infoJson = getInfoJson();
        Logger.info("get teacher red point infoJson = %s", infoJson);
        if (infoJson.has(InfoJsonKey.InfoJsonNewRedPoints.KEY)) {
            JSONObject redPointsJson = infoJson.optJSONObject(InfoJsonKey.InfoJsonNewRedPoints.KEY);
            if (redPointsJson == null) return false;
            try {
                if (redPointsJson.has(InfoJsonKey.InfoJsonNewRedPoints.TEACHER_REMIND)) {
                    return redPointsJson.getBoolean(InfoJsonKey.InfoJsonNewRedPoints.TEACHER_REMIND);
                }
            } catch (JSONException e) {
                Logger.error("%s getTeacherRedPoint error = %s", TAG, e.toString());
            }
        }
        return false;
    }

    public boolean getStudentRedPoint() {
        JSONObject infoJson = getInfoJson();
        Logger.info("get student red point infoJson = %s", infoJson);
        if (infoJson.has(InfoJsonKey.InfoJsonNewRedPoints.KEY)) {
            JSONObject redPointsJson = infoJson.optJSONObject(InfoJsonKey.InfoJsonNewRedPoints.KEY);
            if (redPointsJson == null) return false;
        }
        return false;
    }

    /**
     * Scans the red_points array and returns true at the first element whose feedback_reply is
     * non-empty. An absent array, or an element that is not an object, throws, and the catch turns
     * that into false.
     */
    public boolean hasFeedbackReply() {
        JSONObject infoJson = getInfoJson();
        try {
            JSONArray array = infoJson.getJSONArray(InfoJsonKey.InfoJsonRedPoints.KEY);
            if (array.length() == 0) {
                return false;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String feedbackReply = obj.optString(InfoJsonKey.InfoJsonRedPoints.FEEDBACK_REPLY);
                if (!feedbackReply.isEmpty()) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Logger.error("%s hasFeedbackReply error = %s", TAG, e.toString());
        }
        return false;
    }

    /**
     * Removes feedback_reply from every element of the red_points array. The elements are live
     * children of infoJson, so removing the key from them changes the serialized text.
     */
    public void clearFeedbackReply() {
        JSONObject infoJson = getInfoJson();

        try {
            JSONArray array = infoJson.getJSONArray(InfoJsonKey.InfoJsonRedPoints.KEY);
            if (array.length() != 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj.has(InfoJsonKey.InfoJsonRedPoints.FEEDBACK_REPLY)) {
                        obj.remove(InfoJsonKey.InfoJsonRedPoints.FEEDBACK_REPLY);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error("%s clearFeedbackReply error = %s", TAG, e.toString());
        }

        // Runs even after a caught exception, so removals done before the failure are still saved;
        // with empty or unparsable infoJson, the text "{}" is written.
        setInfoJson(infoJson.toString());
    }

    /**
     * Reads infoJson.student.is_teacher_exist; an absent student object or key is logged and
     * treated as false.
     */
    public boolean isStudentInGroup() {
        try {
            return getStudentJson().getBoolean(InfoJsonKey.InfoJsonStudent.IS_TEACHER_EXIST);
        } catch (JSONException e) {
            Logger.error("%s isStudentInGroup error = %s", TAG, e.toString());
        }
        return false;
    }

    /**
     * The three asset counters read from one student_assets object in infoJson, each defaulting to
     * 0 when the object or its key is absent.
     */
    public int getStudentCouponCount() {
        JSONObject assetsJson = getInfoJson().optJSONObject("student_assets");
        if (assetsJson != null) {
            return assetsJson.optInt("user_coupon_count", 0);
        }
        return 0;
    }

    public int getStudentFinishedLessonCount() {
        JSONObject assetsJson = getInfoJson().optJSONObject("student_assets");
        if (assetsJson != null) {
            return assetsJson.optInt("finished_lesson_count", 0);
        }
        return 0;
    }

    public int getStudentVirtualBalance() {
        JSONObject assetsJson = getInfoJson().optJSONObject("student_assets");
        if (assetsJson != null) {
            return assetsJson.optInt("virtual_balance", 0);
        }
        return 0;
    }

    /**
     * Vip figures come from infoJson.vip; every value defaults to zero when the vip object or its
     * key is missing.
     */
    public int getStudentVipFreeFeeRemaining() {
        JSONObject vipJson = getInfoJson().optJSONObject(InfoJsonKey.InfoJsonVip.KEY);
        if (vipJson != null) {
            return vipJson.optInt("free_cancel_remaining", 0);
        }
        return 0;
    }

    public double getStudentVipMissedSavings() {
        JSONObject vipJson = getInfoJson().optJSONObject(InfoJsonKey.InfoJsonVip.KEY);
        if (vipJson != null) {
            return vipJson.optDouble("missed_savings", 0.0);
        }
        return 0.0;
    }

    public double getStudentVipTotalSaved() {
        JSONObject vipJson = getInfoJson().optJSONObject(InfoJsonKey.InfoJsonVip.KEY);
        if (vipJson != null) {
            return vipJson.optDouble("total_saved", 0.0);
        }
        return 0.0;
    }

    /**
     * Only updates a teacher_remind key that already exists; when the key or the new_red_points
     * object is absent, nothing is created and infoJson is left untouched.
     */
    public void setTeacherRedPoint(boolean status) {
        JSONObject infoJson = getInfoJson();
        Logger.info("set teacher red point infoJson = %s", infoJson);
        if (infoJson.has(InfoJsonKey.InfoJsonNewRedPoints.KEY)) {
            JSONObject redPointsJson = infoJson.optJSONObject(InfoJsonKey.InfoJsonNewRedPoints.KEY);
            if (redPointsJson == null) return;
            try {
                if (redPointsJson.has(InfoJsonKey.InfoJsonNewRedPoints.TEACHER_REMIND)) {
                    redPointsJson.put(InfoJsonKey.InfoJsonNewRedPoints.TEACHER_REMIND, status);
                    setInfoJson(infoJson.toString());
                }
            } catch (JSONException e) {
                Logger.error("%s setTeacherRedPoint error = %s", TAG, e.toString());
            }
        }
    }

    /**
     * Same rule for the student flag: bind_main_teacher_remind is overwritten only when present
     * and is never added.
     */
    public void setStudentRedPoint(boolean status) {
        JSONObject infoJson = getInfoJson();
        Logger.info("set student red point infoJson = %s", infoJson);
        if (infoJson.has(InfoJsonKey.InfoJsonNewRedPoints.KEY)) {
            JSONObject redPointsJson = infoJson.optJSONObject(InfoJsonKey.InfoJsonNewRedPoints.KEY);
            if (redPointsJson == null) return;
            try {
                if (redPointsJson.has(InfoJsonKey.InfoJsonNewRedPoints.BIND_MAIN_TEACHER_REMIND)) {
                    redPointsJson.put(InfoJsonKey.InfoJsonNewRedPoints.BIND_MAIN_TEACHER_REMIND, status);
                    setInfoJson(infoJson.toString());
                }
            } catch (JSONException e) {
                Logger.error("%s setStudentRedPoint error = %s", TAG, e.toString());
            }
        }
    }

    /**
     * Reads topics from the teacher column, not from infoJson; returns null when the key is absent
     * or not an array.
     */
    public JSONArray getTeacherTopics() {
        JSONObject json = getTeacherFieldJson();

        JSONArray array = json.optJSONArray("topics");

        Logger.debug("getTeacherTopics: teacher=%s, topics=%s", realmGet$teacher(), array);

        return array;
    }

    /**
     * Both income figures come from the teacher column's JSON and default to 0 when absent.
     */
    public double getTeacherAllIncomeAmount() {
        JSONObject json = getTeacherFieldJson();
        return json.optDouble("all_income_amount", 0);
    }

    public double getTeacherCurrentMonthIncomeAmount() {
        JSONObject json = getTeacherFieldJson();
        return json.optDouble("current_month_income_amount", 0);
    }

    /**
     * Audit state defaults to false, also when the teacher column is empty or unparsable.
     */
    public boolean isTeacherAudited() {
        JSONObject json = getTeacherFieldJson();
        return json.optBoolean("is_audited", false);
    }

    /**
     * Builds a multi-line summary only when position is teacher. The topics line is emitted only
     * for a non-empty array, and the two amounts use two decimals. Example: an income of 1234.5
     * prints as 1234.50.
     */
    public String getTeacherInfoSummary() {
        if (!isTeacher()) {
            return "非老师用户";
        }

        StringBuilder summary = new StringBuilder();

        summary.append("老师状态: ");
        summary.append(isTeacherAudited() ? "已审核" : "未审核");
        summary.append("\n");

        JSONArray topics = getTeacherTopics();
        if (topics != null && topics.length() > 0) {
            summary.append("专业领域: ");
            for (int i = 0; i < topics.length(); i++) {
                if (i > 0) {
                    summary.append(", ");
                }
                summary.append(topics.optString(i));
            }
            summary.append("\n");
        }

        summary.append("总收入: ¥").append(String.format("%.2f", getTeacherAllIncomeAmount())).append("\n");
        summary.append("本月收入: ¥").append(String.format("%.2f", getTeacherCurrentMonthIncomeAmount()));

        return summary.toString();
    }

    /**
     * Parent control is off unless otherInfo stores true for it.
     */
    public boolean getParentControl() {
        JSONObject otherInfoJson = getOtherInfoJson();
        return otherInfoJson.optBoolean(OtherInfo.KEY_PARENT_CONTROL, false);
    }

    public void setParentControl(boolean enable) {
        JSONObject json = getOtherInfoJson();
        try {
            json.put(OtherInfo.KEY_PARENT_CONTROL, enable);
            // Writes otherInfo through realmSet$ directly; setOtherInfo delegates to the same
            // call, so the effect matches the other otherInfo setters.
            realmSet$otherInfo(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setParentControl error = %s", TAG, e.toString());
        }
    }

    /**
     * Returns an empty string when no password is stored in otherInfo.
     */
    public String getParentControlPassword() {
        JSONObject otherInfoJson = getOtherInfoJson();
        return otherInfoJson.optString(OtherInfo.KEY_PARENT_CONTROL_PASSWORD);
    }

    public void setParentControlPassword(String newPassword) {
        Logger.info("parent_control_password updated");
        JSONObject json = getOtherInfoJson();
        try {
            json.put(OtherInfo.KEY_PARENT_CONTROL_PASSWORD, newPassword);
            realmSet$otherInfo(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setParentControlPassword error = %s", TAG, e.toString());
        }
    }

    /**
     * The three audio processing flags (AGC, AEC and noise suppression) all default to off and
     * live in otherInfo.
     */
    public boolean enableDeviceAgc() {
        return getOtherInfoJson().optBoolean(OtherInfo.ENABLE_DEVICE_AGC, false);
    }

    public void setEnableDeviceAgc(boolean enable) {
        JSONObject json = getOtherInfoJson();
        try {
            json.put(OtherInfo.ENABLE_DEVICE_AGC, enable);
            realmSet$otherInfo(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setEnableDeviceAgc error = %s", TAG, e.toString());
        }
    }

    public boolean enableDeviceAec() {
        return getOtherInfoJson().optBoolean(OtherInfo.ENABLE_DEVICE_AEC, false);
    }

    public void setEnableDeviceAec(boolean enable) {
        JSONObject json = getOtherInfoJson();
        try {
            json.put(OtherInfo.ENABLE_DEVICE_AEC, enable);
            realmSet$otherInfo(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setEnableDeviceAec error = %s", TAG, e.toString());
        }
    }

    public boolean enableDeviceNoiseSuppress() {
        return getOtherInfoJson().optBoolean(OtherInfo.ENABLE_DEVICE_NOISE_SUPPRESS, false);
    }

    public void setEnableDeviceNoiseSuppress(boolean enable) {
        JSONObject json = getOtherInfoJson();
        try {
            json.put(OtherInfo.ENABLE_DEVICE_NOISE_SUPPRESS, enable);
            realmSet$otherInfo(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setEnableDeviceNoiseSuppress error = %s", TAG, e.toString());
        }
    }

    /**
     * Feature flags are read from the featureControl JSON, which the constructor seeds as empty
     * text; parsing that fails, so every flag gets its default until the server supplies real
     * JSON.
     */
    public boolean isMagicPianoTestEnable() {
        JSONObject json = getFeatureControlJson();
        return json.optBoolean(FeatureControl.ENABLE_MAGIC_PIANO_TEST, false);
    }

    public boolean isViolyShowVideoLessonTab() {
        JSONObject json = getFeatureControlJson();
        // This flag defaults to true, unlike most others here, so the video lesson tab is shown
        // when the key is absent.
        return json.optBoolean(FeatureControl.VIOLY_SHOW_VIDEO_LESSON_TAB, true);
    }

    public boolean isAssistantLessonEnable() {
        JSONObject json = getFeatureControlJson();
        return json.optBoolean(FeatureControl.ENABLE_ASSISTANT_LESSON, false);
    }

    public boolean isStudentSubjectInfoUiEnabled() {
        JSONObject json = getFeatureControlJson();
        return json.optBoolean(FeatureControl.STUDENT_SUBJECT_INFO_UI, false);
    }

    public boolean isEnterSheetPageRestriction() {
        JSONObject json = getFeatureControlJson();
        return json.optBoolean(FeatureControl.ENABLE_ENTER_SHEET_PAGE_RESTRICTION, false);
    }

    public boolean isStudentLessonGuideUiEnabled() {
        JSONObject json = getFeatureControlJson();
        return json.optBoolean(FeatureControl.STUDENT_LESSON_GUIDE_UI, false);
    }

    /**
     * The audio limit comes from the dataCollect JSON and defaults to 0 when absent.
     */
    public int getNoteByNoteAudioLimit() {
        JSONObject json = getDataCollectJson();
        return json.optInt(DataCollect.NOTE_BY_NOTE_AUDIO_LIMIT, 0);
    }

    public boolean isSubscriptionManagementUiEnabled() {
        JSONObject json = getFeatureControlJson();
        return json.optBoolean("subscription_management_ui", false);
    }

    /**
     * Needs both the UI flag and the API flag; either one absent or false makes the result false.
     */
    public boolean isStudentSubscriptionManagementEnabled() {
        JSONObject json = getFeatureControlJson();
        return json.optBoolean("subscription_management_ui") &&
                json.optBoolean("subscription_management_api");
    }

    /**
     * Both promotion trigger values fall back to fixed defaults when the featureControl JSON lacks
     * them.
     */
    public int getVipPromotionTriggerDuration() {
        JSONObject json = getFeatureControlJson();
        return json.optInt("vip_promotion_trigger_duration", 120);
    }

    public int getVipPromotionTriggerTimes() {
        JSONObject json = getFeatureControlJson();
        return json.optInt("vip_promotion_trigger_times", 3);
    }

    /**
     * The only reader of vipFeatureControl shown here; defaults to no restriction.
     */
    public boolean enablePlaybackSpeedRestriction() {
        JSONObject json = getVipFeatureControlJson();
        return json.optBoolean(VipFeatureControl.ENABLE_PLAYBACK_SPEED_RESTRICTION, false);
    }

    @NonNull
    public String getFeatureControl() {
        return realmGet$featureControl();
    }

    public void setFeatureControl(@NonNull String featureControl) {
        realmSet$featureControl(featureControl);
    }

    @NonNull
    public String getMyTab() {
        return realmGet$myTab();
    }

    public void setMyTab(@NonNull String myTab) {
        realmSet$myTab(myTab);
    }

    /**
     * Does not check for empty text first; new JSONObject on the empty default throws, and the
     * catch returns an empty object.
     */
    @NonNull
    public JSONObject getMyTabJson() {
        try {
            return new JSONObject(realmGet$myTab());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Nullable
    public String getOrganizationInfo() {
        return realmGet$organizationInfo();
    }

    public void setOrganizationInfo(@Nullable String organizationInfo) {
        realmSet$organizationInfo(organizationInfo);
    }

    /**
     * Defaults to 76 when no tempo has been stored.
     */
    public int getLastMetronomeTempo() {
        return getOtherInfoJson().optInt(OtherInfo.LAST_METRONOME_TEMPO, 76);
    }

    /**
     * Rejects tempos outside 10 to 300 inclusive before touching otherInfo. Example: 300 is
     * stored, 301 throws IllegalArgumentException and leaves otherInfo unchanged.
     */
    public void setLastMetronomeTempo(int tempo) {
        if (tempo < 10 || tempo > 300) {
            throw new IllegalArgumentException();
        }

        JSONObject json = getOtherInfoJson();
        try {
            json.put(OtherInfo.LAST_METRONOME_TEMPO, tempo);
            setOtherInfo(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setLastMetronomeTempo error = %s", TAG, e.toString());
        }
    }

    public boolean isVipRelated() {
        return realmGet$isVipRelated();
    }

    public void setVipRelated(boolean vipRelated) {
        realmSet$isVipRelated(vipRelated);
    }

    /**
     * Returns null rather than an empty list for an absent array, an empty array, or an array
     * whose entries are all empty. Example: ["a",""] gives ["a"] and ["",""] gives null.
     */
    @Nullable
    public List<String> getViolyShowInstruments() {
        JSONObject json = getFeatureControlJson();
        final JSONArray violyShowInstruments = json.optJSONArray(FeatureControl.VIOLY_SHOW_INSTRUMENTS);
        if (violyShowInstruments == null || violyShowInstruments.length() == 0) {
            return null;
        }

        final List<String> instruments = new ArrayList<>();
        for (int i = 0; i < violyShowInstruments.length(); i++) {
            String instrument = violyShowInstruments.optString(i);
            if (!TextUtils.isEmpty(instrument)) {
                instruments.add(instrument);
            }
        }
        if (instruments.isEmpty()) {
            return null;
        }
        return instruments;
    }

    /**
     * Parses the attributes text directly instead of using getAttributesJson and catches any
     * Exception, so every failure to build the object gives false.
     */
    public boolean isSupportPrivate() {
        try {
            JSONObject jsonObject = new JSONObject(realmGet$attributes());
            return jsonObject.optBoolean(AttributeInfo.IS_SUPPORT_PRIVATE_SHEETS, false);
        } catch (Exception e) {
            Logger.error("%s isSupportPrivate error = %s", TAG, e.toString());
        }
        return false;
    }

    public void setLastPianoEstimateTime(String time) {
        realmSet$lastPianoEstimateTime(time);
    }

    public String getLastPianoEstimateTime() {
        return realmGet$lastPianoEstimateTime();
    }

    @NonNull
    public String getDataCollect() {
        return realmGet$dataCollect();
    }

    public void setDataCollect(@NonNull String dataCollect) {
        realmSet$dataCollect(dataCollect);
    }

    /**
     * No empty-text guard; the empty default fails to parse and yields an empty object, so the
     * audio limit reads as 0.
     */
    public JSONObject getDataCollectJson() {
        try {
            return new JSONObject(realmGet$dataCollect());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @NonNull
    public JSONObject getFeatureControlJson() {
        try {
            return new JSONObject(realmGet$featureControl());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Private: only enablePlaybackSpeedRestriction reads it.
     */
    @NonNull
    private JSONObject getVipFeatureControlJson() {
        try {
            return new JSONObject(realmGet$vipFeatureControl());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Returns null for a null or empty list and the only element for a list of one. Longer lists
     * are folded through GiftInfo.maxVipDayGiftInfo, starting with the first element, which is
     * also visited again by the loop.
     */
    @Nullable
    public GiftInfo getMaxVipDayGiftInfo() {
        if ((realmGet$gifts() == null) || (realmGet$gifts().isEmpty())) {
            return null;
        } else if (realmGet$gifts().size() == 1) {
            return realmGet$gifts().get(0);
        } else {
            GiftInfo maxGiftInfo = realmGet$gifts().get(0);
            for (GiftInfo giftInfo : realmGet$gifts()) {
                if (maxGiftInfo == null) {
                    continue;
                }
                maxGiftInfo = maxGiftInfo.maxVipDayGiftInfo(giftInfo);
            }
            return maxGiftInfo;
        }
    }

    @NonNull
    public String getVipFeatureControl() {
        return realmGet$vipFeatureControl();
    }

    public void setVipFeatureControl(@NonNull String vipFeatureControl) {
        realmSet$vipFeatureControl(vipFeatureControl);
    }

    @Override
    @NonNull
    public String toString() {
        // Reads through realmGet$, so on a managed proxy the stored values are printed, with the
        // Setting rendered by its own toString.
        return "User{" +
                "uuid='" + realmGet$uuid() + '\'' +
                ", avatar='" + realmGet$avatar() + '\'' +
                ", avatarUrl='" + realmGet$avatarUrl() + '\'' +
                ", displayName='" + realmGet$displayName() + '\'' +
                ", username='" + realmGet$username() + '\'' +
                ", mobile='" + realmGet$mobile() + '\'' +
                ", email='" + realmGet$email() + '\'' +
                ", sex='" + realmGet$sex() + '\'' +
                ", socialId='" + realmGet$socialId() + '\'' +
                ", attributes='" + realmGet$attributes() + '\'' +
                ", token='" + realmGet$token() + '\'' +
                ", showTogether=" + realmGet$showTogether() +
                ", balance='" + realmGet$balance() + '\'' +
                ", balanceUs='" + realmGet$balanceUs() + '\'' +
                ", infoJson='" + realmGet$infoJson() + '\'' +
                ", gifts=" + realmGet$gifts() +
                ", campaigns=" + realmGet$campaigns() +
                ", practiceCount=" + realmGet$practiceCount() +
                ", practiceDays=" + realmGet$practiceDays() +
                ", isDeviceKicked=" + realmGet$isDeviceKicked() +
                ", position='" + realmGet$position() + '\'' +
                ", otherInfo='" + realmGet$otherInfo() + '\'' +
                ", setting=" + realmGet$setting() +
                ", serverTime='" + realmGet$serverTime() + '\'' +
                ", fundAccounts='" + realmGet$fundAccounts() + '\'' +
                ", teacher='" + realmGet$teacher() + '\'' +
                ", vipLastDay='" + realmGet$vipLastDay() + '\'' +
                ", mTargetClockInTime=" + realmGet$mTargetClockInTime() +
                ", lastPianoEstimateTime='" + realmGet$lastPianoEstimateTime() + '\'' +
                ", social='" + realmGet$social() + '\'' +
                ", uid='" + realmGet$uid() + '\'' +
                ", isVipRelated=" + realmGet$isVipRelated() +
                ", remainingCount=" + realmGet$remainingCount() +
                ", vipFeatureControl='" + realmGet$vipFeatureControl() + '\'' +
                ", featureControl='" + realmGet$featureControl() + '\'' +
                ", myTab='" + realmGet$myTab() + '\'' +
                '}';
    }

    /**
     * Works on the argument, not on this record. getInt throws when clock_target is absent or not
     * numeric, and that also skips the estimate-time read; the exception is caught and logged.
     */
    public void parseAttributeInfo(User user) {
        try {
            JSONObject attrJson = user.getAttributesJson();
            user.realmSet$mTargetClockInTime(attrJson.getInt(AttributeInfo.CLOCK_IN_TARGET));
            if (attrJson.has(AttributeInfo.PIANO_ESTIMATE_TIME)) {
                user.realmSet$lastPianoEstimateTime(attrJson.getString(AttributeInfo.PIANO_ESTIMATE_TIME));
            }

        } catch (JSONException e) {
            Logger.error("%s parseAttributeInfo error = %s", TAG, e.toString());
        }
    }

    /**
     * Runs the merge on serverUser, not on this record. The local otherInfo holds client-side keys
     * such as sync ids, parent control and the avatar path. That otherInfo and the local token are
     * copied onto serverUser before it is passed to getRealm().insertOrUpdate, so they carry over.
     * Every other field keeps the server's value.
     */
    private void updateUserData(User serverUser) {
        // 保留本地的 otherInfo 和 token
        serverUser.realmSet$otherInfo(realmGet$otherInfo());
        serverUser.realmSet$token(realmGet$token());
        // With empty attributes the Setting resolution and clock-target parse are skipped, so the
        // server copy keeps whatever Setting reference it arrived with.
        if (!TextUtils.isEmpty(serverUser.realmGet$attributes())) {
            serverUser.updateSettingFromAttributes(this);
            parseAttributeInfo(serverUser);
        }

        // The flags are compared before insertOrUpdate, while the local value can still be read.
        // The subject receives an empty string, so subscribers only learn that the flag changed,
        // not its new value.
        if (realmGet$showTogether() != serverUser.realmGet$showTogether()) {
            // showTogether 发生变化时发出通知
            SubjectHolder.INSTANCE.getShowTogetherChangedSubject().onNext("");
        }

        // Writes the server copy by primary key; after this, the stored row reflects the server
        // fields plus the preserved local ones.
        getRealm().insertOrUpdate(serverUser);
    }

    /**
     * Shared read path for every otherInfo accessor: empty or unparsable text gives a new empty
     * object, so the opt defaults apply.
     */
    private JSONObject getOtherInfoJson() {
        if (TextUtils.isEmpty(getOtherInfo())) {
            return new JSONObject();
        }
        try {
            return new JSONObject(getOtherInfo());
        } catch (JSONException e) {
            Logger.error("%s getOtherInfoJson error = %s", TAG, e.toString());
            return new JSONObject();
        }
    }

    /**
     * Same fallback for attributes: empty text returns an empty object without logging, while
     * malformed text logs and returns one.
     */
    @NonNull
    private JSONObject getAttributesJson() {
        if (TextUtils.isEmpty(realmGet$attributes())) {
            return new JSONObject();
        }
        try {
            return new JSONObject(realmGet$attributes());
        } catch (JSONException e) {
            Logger.error("%s getAttributesJson error = %s", TAG, e.toString());
            return new JSONObject();
        }
    }

    /**
     * Starts from an empty object so any parse failure or empty column still returns a usable
     * object, keeping the teacher getters on their defaults.
     */
    @NonNull
    private JSONObject getTeacherFieldJson() {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(realmGet$teacher())) {
                json = new JSONObject(realmGet$teacher());
                Logger.debug("getTeacherFieldJson: teacher=%s, parsed=%s", realmGet$teacher(), json.toString());
            } else {
                Logger.debug("getTeacherFieldJson: teacher is empty");
            }
        } catch (JSONException e) {
            Logger.error("%s getTeacherFieldJson error = %s", TAG, e.toString());
        }
        return json;
    }

    /**
     * info_json 中的 teacher 对象，和 teacher 字段不是同一份数据。
     * */
    @NonNull
    private JSONObject getTeacherJson() {
        JSONObject json = new JSONObject();
        try {
            // getJSONObject throws when the key is absent or not an object; callers then see an
            // empty object and their getBoolean throws in turn.
            return getInfoJson().getJSONObject(InfoJsonKey.KEY_TEACHER);
        } catch (JSONException e) {
            Logger.error("%s getTeacherJson error = %s", TAG, e.toString());
            return json;
        }
    }

    @NonNull
    private JSONObject getStudentJson() {
        JSONObject json = new JSONObject();
        try {
            // Same fallback for the student object; isStudentInGroup is its caller.
            return getInfoJson().getJSONObject(InfoJsonKey.InfoJsonStudent.KEY);
        } catch (JSONException e) {
            Logger.error("%s getStudentJson error = %s", TAG, e.toString());
            return json;
        }
    }

    /**
     * Depends on gifts never being null, which the constructor guarantees until setGifts changes
     * it.
     */
    public boolean hasGift() {
        return !getGifts().isEmpty();
    }

    @Nullable
    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(@Nullable String email) {
        realmSet$email(email);
    }

    public String getVipLastDay() {
        return realmGet$vipLastDay();
    }

    public void setVipLastDay(String date) {
        realmSet$vipLastDay(date);
    }

    /**
     * 优先使用 vipLastDay，否则取 info_json 中 vip 的 last_day 字段
     */
    @NonNull
    public String getVipExpiredDateStr() {
        // The two sources are not merged: a non-empty vipLastDay column hides whatever infoJson
        // holds.
        if (!TextUtils.isEmpty(getVipLastDay())) {
            return getVipLastDay();
        }
        String lastDay;
        try {
            JSONObject json = getInfoJson();
            // getJSONObject throws when infoJson has no vip object, which returns an empty string;
            // an absent last_day gives an empty string from optString.
            lastDay = json.getJSONObject(InfoJsonKey.InfoJsonVip.KEY).optString(InfoJsonKey.InfoJsonVip.KEY_VIP_EXPIRED_DATE);
            // A JSON null under last_day comes back from optString as the text "null", which is
            // normalized to an empty string here.
            if ("null".equals(lastDay)) {
                return "";
            }
        } catch (JSONException e) {
            return "";
        }
        return lastDay;
    }

    /**
     * Writes into infoJson.vip.last_day, creating the vip object when absent. getVipExpiredDateStr
     * reads this value only while the vipLastDay column is empty.
     */
    public void setVipExpiredDateStr(String date) {
        try {
            JSONObject json = getInfoJson();
            JSONObject vipJson;
            if (json.has(InfoJsonKey.InfoJsonVip.KEY)) {
                vipJson = json.getJSONObject(InfoJsonKey.InfoJsonVip.KEY);
            } else {
                vipJson = new JSONObject();
            }
            vipJson.put(InfoJsonKey.InfoJsonVip.KEY_VIP_EXPIRED_DATE, date);
            json.put(InfoJsonKey.InfoJsonVip.KEY, vipJson);
            realmSet$infoJson(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setVipExpiredDateStr error = %s", TAG, e.toString());
        }
    }

    /**
     * 将 yyyy-MM-dd 格式的 vip 到期日期解析为 Date
     *
     * @return vip过期时间
     */
    @Nullable
    public Date getVipExpiredDate(String vipExpiredDateStr) throws ParseException {

        // Returns null for null or empty input instead of throwing; any other text that does not
        // match the pattern throws ParseException to the caller.
        if (TextUtils.isEmpty(vipExpiredDateStr)) {
            return null;
        }

        // The parsed Date is midnight of that day in the device's default time zone.
        DateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.getDefault());
        return format.parse(vipExpiredDateStr);
    }


    /**
     * 以 serverTime 判断 vip 是否在有效期内
     */
    public boolean isVipActive() {
        // serverTime 与本地时间相差 20 天及以上时视为无效
        if (!TextUtils.isEmpty(getServerTime())) {
            // Example: a server time 25 days away from the device clock, in either direction,
            // fails the check and returns false; 3 days away continues to the expiry comparison.
            long serverTimeLong = Long.parseLong(getServerTime());
            if (Math.abs(System.currentTimeMillis() - serverTimeLong) >= 1728000000) {
                return false;
            }
        }
        // No expiry text, an unparsable one, or a null Date all end the check with false before
        // any comparison.
        String expiredDateStr = getVipExpiredDateStr();
        Date vipExpiredDate;
        if (TextUtils.isEmpty(expiredDateStr)) {
            Logger.info("isVipActive: vip expired date is null, return false.");
            return false;
        } else {
            try {
                vipExpiredDate = getVipExpiredDate(expiredDateStr);
            } catch (ParseException e) {
                Logger.error("isVipActive: parse vipExpiredDate json error, so return false.");
                return false;
            }
        }
        if (vipExpiredDate == null) {
            return false;
        }
        Date date = new Date(Long.parseLong(getServerTime()));
        String serverTime = DateUtils.formatDashDate(date);
        if (serverTime == null || TextUtils.isEmpty(serverTime)) {
            Logger.info("isVipActive: serverTime parse error, serverTimeLong = %s, vipDate = %s, serverTime = %s", getServerTime(), DateFormat.getDateTimeInstance().format(date), serverTime);
            return false;
        }
        String vipDate = DateUtils.formatDashDate(vipExpiredDate);
        // The comparison includes equality, so the vip counts as active through the whole of its
        // expiry day.
        boolean isActive = serverTime.compareTo(vipDate) <= 0;
        Logger.info("isVipActive: serverTime(%s) / vipExpiredDate(%s), so return %b", serverTime, vipDate, isActive);
        return isActive;
    }

    public String getSocial() {
        return realmGet$social();
    }

    public void setSocial(String social) {
        realmSet$social(social);
    }

    public String getUid() {
        return realmGet$uid();
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    /**
     * The realmGet$/realmSet$ bodies from here on only read and write the plain fields. Every
     * public accessor above goes through them so that a managed proxy subclass can override them
     * with storage access.
     */
    @Override
    public boolean realmGet$isDeviceKicked() {
        return isDeviceKicked;
    }

    @Override
    public boolean realmGet$showTogether() {
        return showTogether;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public String realmGet$avatar() {
        return avatar;
    }

    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public String realmGet$displayName() {
        return displayName;
    }

    @Override
    public String realmGet$username() {
        return username;
    }

    @Override
    public String realmGet$mobile() {
        return mobile;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$sex() {
        return sex;
    }

    @Override
    public String realmGet$socialId() {
        return socialId;
    }

    @Override
    public String realmGet$attributes() {
        return attributes;
    }

    @Override
    public String realmGet$token() {
        return token;
    }

    @Override
    public String realmGet$balance() {
        return balance;
    }

    @Override
    public String realmGet$balanceUs() {
        return balanceUs;
    }

    @Override
    public String realmGet$infoJson() {
        return infoJson;
    }

    @Override
    public String realmGet$fundAccounts() {
        return fundAccounts;
    }

    @Override
    public String realmGet$teacher() {
        return teacher;
    }

    @Override
    public String realmGet$vipLastDay() {
        return vipLastDay;
    }

    @Override
    public int realmGet$mTargetClockInTime() {
        return mTargetClockInTime;
    }

    @Override
    public String realmGet$lastPianoEstimateTime() {
        return lastPianoEstimateTime;
    }

    @Override
    public String realmGet$social() {
        return social;
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public boolean realmGet$isVipRelated() {
        return isVipRelated;
    }

    @Override
    public int realmGet$practiceCount() {
        return practiceCount;
    }

    @Override
    public int realmGet$practiceDays() {
        return practiceDays;
    }

    @Override
    public Setting realmGet$setting() {
        return setting;
    }

    @Override
    public String realmGet$serverTime() {
        return serverTime;
    }

    @Override
    public int realmGet$remainingCount() {
        return remainingCount;
    }

    @Override
    public RealmList realmGet$campaigns() {
        return campaigns;
    }

    @Override
    public String realmGet$dataCollect() {
        return dataCollect;
    }

    @Override
    public String realmGet$featureControl() {
        return featureControl;
    }

    @Override
    public String realmGet$myTab() {
        return myTab;
    }

    @Override
    public RealmList<GiftInfo> realmGet$gifts() {
        return gifts;
    }

    @Override
    public String realmGet$otherInfo() {
        return otherInfo;
    }

    @Override
    public String realmGet$organizationInfo() {
        return organizationInfo;
    }

    @Override
    public String realmGet$position() {
        return position;
    }

    @Override
    public String realmGet$vipFeatureControl() {
        return vipFeatureControl;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$avatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void realmSet$displayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public void realmSet$username(String username) {
        this.username = username;
    }

    @Override
    public void realmSet$mobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$sex(String sex) {
        this.sex = sex;
    }

    @Override
    public void realmSet$socialId(String socialId) {
        this.socialId = socialId;
    }

    @Override
    public void realmSet$attributes(String attributes) {
        this.attributes = attributes;
    }

    @Override
    public void realmSet$token(String token) {
        this.token = token;
    }

    @Override
    public void realmSet$showTogether(boolean showTogether) {
        this.showTogether = showTogether;
    }

    @Override
    public void realmSet$balance(String balance) {
        this.balance = balance;
    }

    @Override
    public void realmSet$balanceUs(String balanceUs) {
        this.balanceUs = balanceUs;
    }

    @Override
    public void realmSet$infoJson(String infoJson) {
        this.infoJson = infoJson;
    }

    /**
     * Uses the raw RealmList type, so no element type is checked here; getGifts returns the same
     * list typed as GiftInfo.
     */
    @Override
    public void realmSet$gifts(RealmList gifts) {
        this.gifts = gifts;
    }

    @Override
    public void realmSet$campaigns(RealmList campaigns) {
        this.campaigns = campaigns;
    }

    @Override
    public void realmSet$practiceCount(int practiceCount) {
        this.practiceCount = practiceCount;
    }

    @Override
    public void realmSet$practiceDays(int practiceDays) {
        this.practiceDays = practiceDays;
    }

    @Override
    public void realmSet$isDeviceKicked(boolean isDeviceKicked) {
        this.isDeviceKicked = isDeviceKicked;
    }

    @Override
    public void realmSet$position(String position) {
        this.position = position;
    }

    @Override
    public void realmSet$otherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    @Override
    public void realmSet$organizationInfo(String organizationInfo) {
        this.organizationInfo = organizationInfo;
    }

    @Override
    public void realmSet$setting(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void realmSet$serverTime(String serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public void realmSet$fundAccounts(String fundAccounts) {
        this.fundAccounts = fundAccounts;
    }

    @Override
    public void realmSet$teacher(String teacher) {
        this.teacher = teacher;
    }

    @Override
    public void realmSet$vipLastDay(String vipLastDay) {
        this.vipLastDay = vipLastDay;
    }

    @Override
    public void realmSet$mTargetClockInTime(int mTargetClockInTime) {
        this.mTargetClockInTime = mTargetClockInTime;
    }

    @Override
    public void realmSet$lastPianoEstimateTime(String lastPianoEstimateTime) {
        this.lastPianoEstimateTime = lastPianoEstimateTime;
    }

    @Override
    public void realmSet$social(String social) {
        this.social = social;
    }

    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    @Override
    public void realmSet$isVipRelated(boolean isVipRelated) {
        this.isVipRelated = isVipRelated;
    }

    @Override
    public void realmSet$remainingCount(int remainingCount) {
        this.remainingCount = remainingCount;
    }

    @Override
    public void realmSet$dataCollect(String dataCollect) {
        this.dataCollect = dataCollect;
    }

    @Override
    public void realmSet$vipFeatureControl(String vipFeatureControl) {
        this.vipFeatureControl = vipFeatureControl;
    }

    @Override
    public void realmSet$featureControl(String featureControl) {
        this.featureControl = featureControl;
    }

    @Override
    public void realmSet$myTab(String myTab) {
        this.myTab = myTab;
    }

    /**
     * The default "no proxy" is returned when the attributes lack the key, which keeps
     * allowUseProxy false.
     */
    public String getUseProxy() {
        return getAttributesJson()
                .optString(AttributeInfo.KEY_QIN_PROXY, "no proxy");
    }

    /**
     * optInt gives 0 when the practice sequence is absent or not numeric.
     */
    public int getUserPracticeSequence() {
        return getAttributesJson()
                .optInt(AttributeInfo.PRACTICE_SEQUENCE);
    }

    /**
     * 通过弹奏的分数获取到对应出现的次数
     */
    public int getCountOfScore(final int score) {

        // Counts live in otherInfo.score_counts keyed by threshold text; without that object every
        // score counts 0.
        JSONObject jsonObject = getOtherInfoJson().optJSONObject("score_counts");
        if (jsonObject == null) {
            return 0;
        }
        //分数
        String key = null;
        // Scores are bucketed at 90, 88 and 80. Example: 95 reads key "90", 89 reads "88", 85
        // reads "80", and 79 reads no key, so it returns 0.
        if (score >= 90) {
            key = String.valueOf(90);
        } else if (score >= 88) {
            key = String.valueOf(88);
        } else if (score >= 80) {
            key = String.valueOf(80);
        }

        int count = 0;
        if (key != null) {
            count = jsonObject.optInt(key);
        }
        return count;
    }

    /**
     * Not persisted; only callers holding this same Java instance see the value.
     */
    @Nullable
    public JSONObject getTransientAnalyticsProfile() {
        return transientAnalyticsProfile;
    }

    public void setTransientAnalyticsProfile(@Nullable JSONObject json) {
        this.transientAnalyticsProfile = json;
    }

    /**
     * Stores the id from DateUtils.getTimeZoneId as time_zone in the attributes, keeping the other
     * attribute keys.
     */
    public void setUserTimeZone() {
        try {
            JSONObject json = getAttributesJson();
            json.put("time_zone", DateUtils.getTimeZoneId());
            setAttributes(json.toString());
        } catch (JSONException e) {
            Logger.error("%s setUserTimeZone error = %s", TAG, e.toString());
        }
    }

    /**
     * Key names for the infoJson JSON; the nested classes group keys by the sub-object they index.
     */
    public static final class InfoJsonKey {
        /**
         * Package-private, unlike the other keys; isActiveTeacher reads it from the teacher
         * object.
         */
        static final String KEY_TEACHER_CERTIFICATE = "authenticated";
        public static final String KEY_TEACHER = "teacher";
        public static final String KEY_TEACHER_ASSISTANT = "is_assistant_teacher";
        public static final String KEY_IS_UPLOADER = "is_uploader";

        public static final class InfoJsonVip {
            /**
             * Package-private key of the vip object used by the vip getters and setters.
             */
            static final String KEY = "vip";
            public static final String KEY_VIP_EXPIRED_DATE = "last_day";
        }

        public static final class InfoJsonStudent {
            public static final String KEY = "student";
            public static final String IS_TEACHER_EXIST = "is_teacher_exist";
        }

        public static final class InfoJsonNewRedPoints {
            public static final String KEY = "new_red_points";
            public static final String TEACHER_REMIND = "teacher_remind";
            public static final String BIND_MAIN_TEACHER_REMIND = "bind_main_teacher_remind";
        }

        public static final class InfoJsonRedPoints {
            public static final String KEY = "red_points";
            public static final String FEEDBACK_REPLY = "feedback_reply";
        }

        public static final class InfoJsonStudentInfo {
            public static final String KEY = "student_info";
            public static final String GRADE = "grade";
        }
    }

    /**
     * Key names inside the otherInfo JSON, which holds client-side state kept across server
     * merges.
     */
    public static final class OtherInfo {
        public static final String DEVICE_NOTIFICATION = "device_notification";
        public static final String CLOCK_IN = "clock_in";
        public static final String AUTO_CLEAN = "auto_clean";
        public static final String AUTO_CLEAN_LAST_DATE = "auto_clean_last_date";
        public static final String IS_SHOW_PARTNER_ALERT = "is_show_partner_alert";
        public static final String IS_SHOW_NORMAL_ALERT = "is_show_normal_alert";
        public static final String PRACTICE_REVIEW_SYNC_ID = "practice_review_sync_id";
        public static final String USER_INFO_SYNC_ID = "user_info_sync_id";
        public static final String PRACTICE_SYNC_ID = "practice_sync_id";
        public static final String COMMENT_SYMBOL_SYNC_ID = "comment_symbol_sync_id";
        public static final String SHEET_LIST_SYNC_ID = "sheet_list_sync_id";
        public static final String CLOCK_IN_SYNC_ID = "clock_in_sync_id";
        public static final String CLOCK_IN_SHARE_SYNC_ID = "clock_in_share_sync_id";
        public static final String SYMBOL_SYNC_ID = "symbol_sync_id";
        public static final String KEY_PARENT_CONTROL = "parent_control";
        public static final String KEY_PARENT_CONTROL_PASSWORD = "parent_control_password";
        public static final String ENABLE_DEVICE_AGC = "enable_device_agc";
        public static final String ENABLE_DEVICE_AEC = "enable_device_aec";
        public static final String ENABLE_DEVICE_NOISE_SUPPRESS = "enable_device_noiseSuppress";
        public static final String LAST_METRONOME_TEMPO = "last_metronome_tempo";
        public static final String AVATAR_LOCAL_PATH = "avatar_local_path";
    }

    /**
     * Key names inside the attributes JSON sent by the server.
     */
    public static final class AttributeInfo {

        // 是否支持私有乐谱
        public static final String IS_SUPPORT_PRIVATE_SHEETS = "is_support_private_sheets";
        public static final String KEY = "attributes";
        // 记录微信通知开关状态
        public static final String WX_PUSH_STATUS = "wx_push_status";
        public static final String CLOCK_IN_TARGET = "clock_target";
        public static final String KEY_QIN_PROXY = "x_qin_proxy";
        // 用户弹奏的练习序号
        public static final String PRACTICE_SEQUENCE = "practice_sequence";
        // 上次钢琴评估的时间
        public static final String PIANO_ESTIMATE_TIME = "piano_estimate_ctime";

        /**
         * Keys of the global_settings object that updateSettingFromAttributes and
         * getSheetZoomFromSetting read.
         */
        public static final class SettingInfo {
            public static final String KEY = "global_settings";
            public static final String KEY_EVALUATE_LEVEL = "evaluate_level";
            public static final String KEY_WARM_ENABLE = "warm_enable";
            public static final String KEY_CURSOR_ENABLE = "cursor_enable";
            public static final String KEY_COUNTER_ENABLE = "play_counter_enable";
            public static final String KEY_PLAY_RESET_ENABLE = "play_reset_enable";
            public static final String KEY_STANDARD_PITCH = "standard_pitch";
            public static final String KEY_PLAY_CIRCULATIVE = "play_circulative";
            public static final String KEY_SYNTHETIC_SOUND_FONT = "synthetic_sound_font";
            public static final String KEY_ACC_PLAY_COUNTER_ENABLE = "acc_play_counter_enable";
            public static final String KEY_ACC_PLAY_RESET_ENABLE = "acc_play_reset_enable";
            public static final String KEY_ACC_PLAY_CIRCULATIVE = "acc_play_circulative";
            public static final String KEY_SHEET_BRIEFNESS_TYPE = "briefness_type";
            public static final String KEY_SHEET_ZOOM = "sheet_zoom";
            public static final String KEY_STRINGS_EVALUATION_MODE = "strings_evaluation_mode";
            public static final String KEY_SIGHT_SINGING_PLAY_CIRCULATIVE = "sight_singing_play_circulative";
            public static final String KEY_SIGHT_SINGING_PLAY_RESET_ENABLE = "sight_singing_reset_enable";
            public static final String KEY_SIGHT_SINGING_PLAY_COUNTER_ENABLE = "sight_singing_play_counter_enable";
            public static final String KEY_SIGHT_SINGING_ACCIDENTAL_ENABLE = "sight_singing_accidental_enable";
        }

    }

    /**
     * Key names in the vipFeatureControl JSON.
     */
    public static final class VipFeatureControl {
        // 是否限制播放速度
        public static final String ENABLE_PLAYBACK_SPEED_RESTRICTION = "enable_playback_speed_restriction";
    }

    /**
     * Key names in the featureControl JSON read by the feature flag getters.
     */
    public static final class FeatureControl {
        public static final String ENABLE_MAGIC_PIANO_TEST = "enable_magic_piano_test";
        public static final String VIOLY_SHOW_INSTRUMENTS = "violy_show_instruments";
        public static final String VIOLY_SHOW_VIDEO_LESSON_TAB = "violy_show_video_lesson_tab";
        public static final String ENABLE_ASSISTANT_LESSON = "enable_assistant_lesson";
        // 是否开放学员课程引导 UI
        public static final String STUDENT_LESSON_GUIDE_UI = "student_lesson_guide_ui";
        public static final String STUDENT_SUBJECT_INFO_UI = "student_subject_info_ui";
        public static final String STUDENT_SUBJECT_INFO_API = "student_subject_info_api";
        /**
         * 是否限制进入乐谱页面
         * */
        public static final String ENABLE_ENTER_SHEET_PAGE_RESTRICTION = "enter_sheet_page_restriction";
    }

    /**
     * Key names in the dataCollect JSON.
     */
    public static final class DataCollect {
        // 逐音弹奏音频数据限制
        public static final String NOTE_BY_NOTE_AUDIO_LIMIT = "note_by_note_audio_limit";
    }

    /**
     * Key names in the myTab JSON read through getMyTabJson.
     */
    public static final class MyTab {
        public static final String IS_SHOW_SALE_PERCENTAGE = "is_show_sale_percentage";
    }

    public static final class SocialInfo {
        public static final class SocialInfoCN {
            public static final String KEY_WECHAT_CN = "weixin_cn";
            public static final String KEY_WECHAT_CN_NAME = "nickname";
        }
    }
}
