/*
 * Gathers a snapshot of device, app, locale, network and screen properties when it is built from a
 * device identifier, and exposes it in three forms. The constructor reads each value once from
 * Build, ScreenHelper, DateUtils, NetworkUtils, LocaleUtils and DeviceUuidFiles. Nothing in this
 * class refreshes those values later, except domainUrl and the time zone getter. toJson,
 * toJsonString and toMap each first overwrite domainUrl from ServerUrls, so toString shows the
 * base URL only after one of them has run. toJson takes its key names from the field annotations
 * and then drops app_name, while toMap lists the same keys by hand.
 */
package com.synotor.bluemango.data.db.model

import android.os.Build
import android.util.DisplayMetrics
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.LocaleUtils
import com.synotor.bluemango.util.NetworkUtils
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.ServerUrls
import storage.DeviceUuidFiles
import json.JsonHelper
import org.json.JSONObject

/**
 * 设备信息封装类
 * com.synotor.bluemango.data.db.model.DeviceInfo
 */
class DeviceInfo constructor(deviceUuid: String) {
    /**
     * Kept only as the single source of the five density fields filled in init.
     */
    private val dm: DisplayMetrics

    @SerializedName("device_uuid")
    @Expose
    var deviceUuid: String //设备ID

    @SerializedName("device_name")
    @Expose
    var deviceName: String //设备型号

    @SerializedName("system_name")
    @Expose
    var systemName: String //操作系统

    @SerializedName("system_version")
    @Expose
    var systemVersion: String //操作系统版本

    @SerializedName("cpu_names")
    @Expose
    var cpuNames: String //CPU信息

    @SerializedName("cpu_cores")
    @Expose
    var cpuCores: Int //CPU核数

    @SerializedName("memory")
    @Expose
    var memory: Int //内存大小

    @SerializedName("max_frequency")
    @Expose
    var maxFrequency: Float //CPU最大频率

    @SerializedName("app_name")
    var appName: String //App名称

    @SerializedName("app_version")
    @Expose
    var appVersion: String //App版本号

    @SerializedName("app_build_id")
    @Expose
    var appBuildId: Int //App构建ID

    @SerializedName("app_network_type")
    @Expose
    var appNetworkType: String //网络类型

    @SerializedName("app_bundle_id")
    @Expose
    var appBundleId: String //包名

    @SerializedName("lang")
    @Expose
    var deviceLanguage: String //设备系统语言

    @SerializedName("user_lang")
    @Expose
    var userLanguage: String //设备用户语言

    @SerializedName("country")
    @Expose
    var deviceCountry: String //设备国家/地区

    // 读取时总是返回当前时区，序列化时使用构造时的值
    @SerializedName("time_zone")
    @Expose
    var deviceTimeZone: String //设备时区
        get() = DateUtils.getTimeZoneId()

    @SerializedName("width_pixels")
    @Expose
    var widthPixels: Int //手机像素宽度

    @SerializedName("height_pixels")
    @Expose
    var heightPixels: Int //手机像素高度

    /**
     * Private, yet serialized under the camelCase key isPad, unlike the snake_case keys around it;
     * toMap repeats that exact key.
     */
    @SerializedName("isPad")
    @Expose
    private var isPad: Boolean //是否是平板

    @SerializedName("density")
    @Expose
    var density: Float //手机像密度

    @SerializedName("density_dpi")
    @Expose
    var densityDpi: Int //像素密度

    @SerializedName("scaled_density")
    @Expose
    var scaledDensity: Float //密度比例因子

    @SerializedName("xdpi")
    @Expose
    var xdpi: Float //X像素密度

    @SerializedName("ydpi")
    @Expose
    var ydpi: Float //Y像素密度

    @SerializedName("brand")
    @Expose
    private var brand: String

    @SerializedName("product")
    @Expose
    private var product: String

    /**
     * Starts empty and is filled only by toJson, toJsonString or toMap, each of which resolves it
     * again just before producing output.
     */
    @SerializedName("domain_url")
    @Expose
    private var domainUrl: String

    @SerializedName("channel")
    @Expose
    private var channel: String

    /**
     * Held as the decimal text of a byte count measured once at construction, so a consumer
     * receives for example "5368709120" as a string rather than a number.
     */
    @SerializedName("disk_avail_size")
    @Expose
    private var diskAvailableSize: String

    @SerializedName("app_version_number")
    @Expose
    private var appVersionNumber: Int

    init {
        this.deviceUuid = deviceUuid
        // Read once. density, densityDpi, scaledDensity, xdpi and ydpi all come from this one
        // object, while widthPixels and heightPixels come from separate ScreenHelper calls.
        this.dm = ScreenHelper.getDisplayMetrics()
        this.deviceName = Build.MODEL //设备型号
        this.systemName = "Android" //操作系统
        this.systemVersion = Build.VERSION.RELEASE //操作系统版本
        this.cpuNames = Build.HARDWARE
        this.cpuCores = DateUtils.getCpuCoreCount()
        this.memory = DateUtils.getTotalMemoryGb()
        this.maxFrequency = DateUtils.getMaxCpuFrequencyGhz()
        this.appName = DateUtils.getAppName()
        this.appVersion = DateUtils.getVersionName()
        this.appBuildId = DateUtils.getVersionCode()
        this.appNetworkType = NetworkUtils.checkNetworkType()
        this.appBundleId = DateUtils.getPackageName()
        this.deviceLanguage = DateUtils.getLanguageCode()
        // userLanguage is a tag built from the effective locale, while deviceLanguage above comes
        // from a separate DateUtils call, so the two can differ.
        this.userLanguage = LocaleUtils.toLocaleTag(LocaleUtils.getEffectiveLocale())
        this.deviceCountry = DateUtils.getCountryCode() //设备国家/地区
        this.deviceTimeZone = DateUtils.getTimeZoneId()
        this.widthPixels = ScreenHelper.getScreenWidth() //手机像素宽度
        this.heightPixels = ScreenHelper.getScreenHeight() //手机像素高度
        this.isPad = ScreenHelper.isTablet()
        this.density = dm.density //手机像密度
        this.densityDpi = dm.densityDpi //像素密度
        this.scaledDensity = dm.scaledDensity //密度比例因子
        this.xdpi = dm.xdpi //X像素密度
        this.ydpi = dm.ydpi //Y像素密度
        this.brand = Build.BRAND
        this.product = Build.PRODUCT
        this.domainUrl = ""
        this.channel = DateUtils.getChannel()
        this.diskAvailableSize = DeviceUuidFiles.availableStorageBytes().toString()
        // This is a fixed value, independent of appBuildId, which comes from
        // DateUtils.getVersionCode().
        this.appVersionNumber = 24
    }

    /**
     * 序列化带有@Expose的字段，不包含app_name
     */
    fun toJson(): JSONObject {
        // Runs before conversion so the JSON carries the base URL resolved at call time rather
        // than the empty default set in init.
        domainUrl = ServerUrls.resolveBaseUrl()
        // Conversion goes through the object's fields, so time_zone is the value stored at
        // construction. app_name is removed afterwards, so it is absent whatever the converter
        // does with fields that lack @Expose.
        return JsonHelper.toJsonObject(this).apply {
            remove("app_name")
        }
    }

    /**
     * Delegates to toJson, so this call also refreshes domainUrl.
     */
    fun toJsonString(): String {
        return toJson().toString()
    }

    /**
     * Repeats the annotated key set by hand. A new field needs both an annotation and an entry
     * here, or the map and the JSON output stop matching.
     */
    fun toMap(): Map<String, Any> {
        // Refreshed first for the same reason as in toJson.
        domainUrl = ServerUrls.resolveBaseUrl()
        // Values are read through the property getters, so time_zone here is the zone current at
        // call time, not the one stored at construction. isPad stays a Boolean and disk_avail_size
        // stays a String.
        return mapOf(
            ("device_uuid" to deviceUuid),
            ("device_name" to deviceName),
            ("system_name" to systemName),
            ("system_version" to systemVersion),
            ("cpu_names" to cpuNames),
            ("cpu_cores" to cpuCores),
            ("memory" to memory),
            ("max_frequency" to maxFrequency),
            ("app_version" to appVersion),
            ("app_build_id" to appBuildId),
            ("app_network_type" to appNetworkType),
            ("app_bundle_id" to appBundleId),
            ("lang" to deviceLanguage),
            ("user_lang" to userLanguage),
            ("country" to deviceCountry),
            ("time_zone" to deviceTimeZone),
            ("width_pixels" to widthPixels),
            ("height_pixels" to heightPixels),
            ("isPad" to isPad),
            ("density" to density),
            ("density_dpi" to densityDpi),
            ("scaled_density" to scaledDensity),
            ("xdpi" to xdpi),
            ("ydpi" to ydpi),
            ("brand" to brand),
            ("product" to product),
            ("domain_url" to domainUrl),
            ("channel" to channel),
            ("disk_avail_size" to diskAvailableSize),
            ("app_version_number" to appVersionNumber)
        )
    }

    /**
     * Produces JSON-looking text in which every value, numbers and booleans included, is wrapped
     * in quotes; for example a cpuCores of 8 appears as "8". It uses property names instead of the
     * serialized keys and includes appName.
     */
    override fun toString(): String {
        return """
            {
                "deviceUuid": "$deviceUuid",
                "deviceName": "$deviceName",
                "systemName": "$systemName",
                "systemVersion": "$systemVersion",
                "cpuNames": "$cpuNames",
                "cpuCores": "$cpuCores",
                "memory": "$memory",
                "maxFrequency": "$maxFrequency",
                "appName": "$appName",
                "appVersion": "$appVersion",
                "appBuildId": "$appBuildId",
                "appNetworkType": "$appNetworkType",
                "appBundleId": "$appBundleId",
                "deviceLanguage": "$deviceLanguage",
                "userLanguage": "$userLanguage",
                "deviceCountry": "$deviceCountry",
                "deviceTimeZone": "$deviceTimeZone",
                "widthPixels": "$widthPixels",
                "heightPixels": "$heightPixels",
                "isPad": "$isPad",
                "density": "$density",
                "densityDpi": "$densityDpi",
                "scaledDensity": "$scaledDensity",
                "xdpi": "$xdpi",
                "ydpi": "$ydpi",
                "brand": "$brand",
                "product": "$product",
                "domainUrl": "$domainUrl",
                "channel": "$channel",
                "appVersionNumber": "$appVersionNumber",
                "diskAvailableSize": "$diskAvailableSize"
            }
        """.trimIndent()
    }
}
