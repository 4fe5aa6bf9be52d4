package io.realm;

import com.synotor.bluemango.data.db.model.GiftInfo;
import com.synotor.bluemango.data.db.model.Setting;

/**
 * Stands for the proxy interface Realm's annotation processor generates for User (the processor
 * does not run in this build). It holds the realmGet$/realmSet$ accessors User implements. It sits
 * beside the app's sources because it names the app's Setting and GiftInfo, so it compiles when they do.
 */
public interface com_synotor_bluemango_data_db_model_UserRealmProxyInterface {
    boolean realmGet$isDeviceKicked();
    boolean realmGet$showTogether();
    String realmGet$uuid();
    String realmGet$avatar();
    String realmGet$avatarUrl();
    String realmGet$displayName();
    String realmGet$username();
    String realmGet$mobile();
    String realmGet$email();
    String realmGet$sex();
    String realmGet$socialId();
    String realmGet$attributes();
    String realmGet$token();
    String realmGet$balance();
    String realmGet$balanceUs();
    String realmGet$infoJson();
    String realmGet$fundAccounts();
    String realmGet$teacher();
    String realmGet$vipLastDay();
    int realmGet$mTargetClockInTime();
    String realmGet$lastPianoEstimateTime();
    String realmGet$social();
    String realmGet$uid();
    boolean realmGet$isVipRelated();
    int realmGet$practiceCount();
    int realmGet$practiceDays();
    Setting realmGet$setting();
    String realmGet$serverTime();
    int realmGet$remainingCount();
    RealmList realmGet$campaigns();
    String realmGet$dataCollect();
    String realmGet$featureControl();
    String realmGet$myTab();
    RealmList<GiftInfo> realmGet$gifts();
    String realmGet$otherInfo();
    String realmGet$organizationInfo();
    String realmGet$position();
    String realmGet$vipFeatureControl();
    void realmSet$uuid(String uuid);
    void realmSet$avatar(String avatar);
    void realmSet$avatarUrl(String avatarUrl);
    void realmSet$displayName(String displayName);
    void realmSet$username(String username);
    void realmSet$mobile(String mobile);
    void realmSet$email(String email);
    void realmSet$sex(String sex);
    void realmSet$socialId(String socialId);
    void realmSet$attributes(String attributes);
    void realmSet$token(String token);
    void realmSet$showTogether(boolean showTogether);
    void realmSet$balance(String balance);
    void realmSet$balanceUs(String balanceUs);
    void realmSet$infoJson(String infoJson);
    void realmSet$gifts(RealmList gifts);
    void realmSet$campaigns(RealmList campaigns);
    void realmSet$practiceCount(int practiceCount);
    void realmSet$practiceDays(int practiceDays);
    void realmSet$isDeviceKicked(boolean isDeviceKicked);
    void realmSet$position(String position);
    void realmSet$otherInfo(String otherInfo);
    void realmSet$organizationInfo(String organizationInfo);
    void realmSet$setting(Setting setting);
    void realmSet$serverTime(String serverTime);
    void realmSet$fundAccounts(String fundAccounts);
    void realmSet$teacher(String teacher);
    void realmSet$vipLastDay(String vipLastDay);
    void realmSet$mTargetClockInTime(int mTargetClockInTime);
    void realmSet$lastPianoEstimateTime(String lastPianoEstimateTime);
    void realmSet$social(String social);
    void realmSet$uid(String uid);
    void realmSet$isVipRelated(boolean isVipRelated);
    void realmSet$remainingCount(int remainingCount);
    void realmSet$dataCollect(String dataCollect);
    void realmSet$vipFeatureControl(String vipFeatureControl);
    void realmSet$featureControl(String featureControl);
    void realmSet$myTab(String myTab);
}
