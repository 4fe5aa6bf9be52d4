/*
 * Wraps PermissionX runtime-permission requests for a FragmentActivity and shows an in-app
 * rationale dialog before camera and microphone requests. The public request methods first check
 * the permission. If it is already held, they call the callback at once. Otherwise they show a
 * DefaultDialog whose right button starts the PermissionX request. Each request records its
 * permissions and callback in pendingPermissions and pendingCallback. The explain dialog, through
 * requestPermissionAgain, and the settings dialog, through openAppSettings, later reuse that
 * pending state. The helper is a singleton, so starting a new request overwrites the pending state
 * of any earlier one.
 */
package com.synotor.bluemango.util

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.view.dialog.DefaultDialog
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import app.logging.Logger as AppLogger
import com.permissionx.guolindev.PermissionX

/**
 * 权限请求封装
 * 基于 PermissionX 的权限管理工具类
 */
object PermissionHelper {
    
    /**
     * 权限名称映射 (完整权限名 -> 简短标签)
     */
    private val permissionLabels = mapOf(
        Manifest.permission.READ_EXTERNAL_STORAGE to "存储",
        Manifest.permission.WRITE_EXTERNAL_STORAGE to "存储",
        Manifest.permission.CAMERA to "相机",
        Manifest.permission.RECORD_AUDIO to "麦克风",
        Manifest.permission.READ_MEDIA_IMAGES to "相册",
        Manifest.permission.READ_MEDIA_VIDEO to "视频",
        Manifest.permission.READ_MEDIA_AUDIO to "音频",
        Manifest.permission.POST_NOTIFICATIONS to "通知",
        Manifest.permission.SYSTEM_ALERT_WINDOW to "悬浮窗"
    )

    /**
     * 摄像头权限请求
     */
    fun requestCameraPermission(activity: FragmentActivity, permissionRequestResultCallback: PermissionCallback) {
        // If CAMERA is already granted, no dialog is shown and onPermissionsGranted runs
        // synchronously on the caller's thread.
        if (hasCamera(activity)) {
            permissionRequestResultCallback.onPermissionsGranted()
            return
        }
        
        // The left button's handler is empty, so cancelling reaches neither callback method. Only
        // the right button leads to a PermissionX request.
        val dialog = DefaultDialog(activity)
        dialog.setTitle(activity.getString(R.string.permission_camera_title))
        dialog.setMessage(activity.getString(R.string.permission_camera_message))
        dialog.setLeftButtonListener { onCameraCancel(it) }
        dialog.setRightButtonListener { onCameraRequest(activity, permissionRequestResultCallback, it) }
        dialog.show()
    }

    /**
     * 录音权限请求
     */
    fun requestRecordAudioPermission(activity: FragmentActivity, permissionRequestResultCallback: PermissionCallback) {
        // Same short-circuit as the camera path, but checked against RECORD_AUDIO only.
        if (hasAudio(activity)) {
            permissionRequestResultCallback.onPermissionsGranted()
            return
        }
        
        val dialog = DefaultDialog(activity)
        dialog.setTitle(activity.getString(R.string.permission_record_audio_title))
        dialog.setMessage(activity.getString(R.string.permission_record_audio_message))
        dialog.setLeftButtonListener { onAudioCancel(it) }
        dialog.setRightButtonListener { onAudioRequest(activity, permissionRequestResultCallback, it) }
        dialog.show()
    }

    /**
     * 摄像头和录音权限请求
     */
    fun requestCameraAndAudio(activity: FragmentActivity, permissionRequestResultCallback: PermissionCallback) {
        // Both permissions must already be held to skip the dialog. If only one is held, the
        // dialog still appears and both are requested together.
        if (hasAudio(activity) && hasCamera(activity)) {
            permissionRequestResultCallback.onPermissionsGranted()
            return
        }
        
        val dialog = DefaultDialog(activity)
        dialog.setTitle(activity.getString(R.string.permission_camera_and_audio_title))
        dialog.setMessage(activity.getString(R.string.permission_camera_and_audio_message))
        dialog.setLeftButtonListener { onCameraAndAudioCancel(it) }
        dialog.setRightButtonListener { onCameraAndAudioRequest(activity, permissionRequestResultCallback, it) }
        dialog.show()
    }

    private fun onCameraAndAudioCancel(button: View) {}

    /**
     * Both permissions go through requestPermissions as one batch, so the callback hears granted
     * only when camera and microphone are both granted.
     */
    private fun onCameraAndAudioRequest(activity: FragmentActivity, callback: PermissionCallback, button: View) {
        requestPermissions(activity, listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), callback)
    }

    /**
     * 检查摄像头和录音权限
     */
    fun hasCameraAndAudio(context: FragmentActivity): Boolean {
        return hasAudio(context) && hasCamera(context)
    }

    /**
     * 检查摄像头权限
     */
    fun hasCamera(context: FragmentActivity): Boolean = hasPermission(context, Manifest.permission.CAMERA)

    /**
     * 检查录音权限
     */
    fun hasAudio(context: FragmentActivity): Boolean = hasPermission(context, Manifest.permission.RECORD_AUDIO)

    /**
     * 检查悬浮窗权限
     */
    fun canDrawOverlays(context: Context): Boolean {
        // From API 26 the overlay grant is read as the SYSTEM_ALERT_WINDOW app-op for this
        // process's uid and package. Only MODE_ALLOWED counts, so MODE_IGNORED or MODE_DEFAULT
        // give false. Below API 26 it uses Settings.canDrawOverlays instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                Process.myUid(),
                context.packageName
            ) == AppOpsManager.MODE_ALLOWED
        } else {
            Settings.canDrawOverlays(context)
        }
    }

    /**
     * 检查通用权限
     */
    fun hasPermission(activity: FragmentActivity, permission: String): Boolean {
        // Any state other than PERMISSION_GRANTED, including denied, returns false.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 检查是否所有必需的权限都已授予
     */
    fun hasAllPermissions(context: FragmentActivity): Boolean {
        // Only microphone, camera and overlay are checked. The storage, media and notification
        // entries in permissionLabels play no part here.
        return hasAudio(context) && hasCamera(context) && canDrawOverlays(context)
    }

    /**
     * 请求单个权限
     */
    fun requestSinglePermission(
        activity: FragmentActivity,
        permission: String,
        permissionRequestResultCallback: PermissionCallback
    ) {
        // Pending state is set before the request starts, so the explain and settings dialogs
        // shown during it can retry or forward this same permission and callback.
        pendingCallback = permissionRequestResultCallback
        pendingPermissions.clear()
        pendingPermissions.add(permission)
        
        // onExplainRequestReason handles denials that can still be asked again, and
        // onForwardToSettings handles permanent ones. Both show this helper's own dialogs and
        // leave the PermissionX scope unused, so any follow-up comes from those dialogs' buttons.
        PermissionX.init(activity)
            .permissions(permission)
            .onExplainRequestReason { scope, deniedList ->
                onExplainDeniedForwarded(activity, scope, deniedList)
            }
            .onForwardToSettings { scope, deniedList ->
                onSettingsDeniedForwarded(activity, scope, deniedList)
            }
            .request { allGranted, grantedList, deniedList ->
                onRequestResult(permissionRequestResultCallback, allGranted, grantedList, deniedList)
            }
    }

    /**
     * Same behaviour as onExplainDenied; this one is wired to the single-permission path.
     */
    private fun onExplainDeniedForwarded(
        activity: FragmentActivity,
        scope: ExplainScope,
        deniedList: List<String>
    ) {
        showExplainDialog(activity, deniedList)
    }

    private fun onSettingsDeniedForwarded(
        activity: FragmentActivity,
        scope: ForwardScope,
        deniedList: List<String>
    ) {
        showSettingsDialog(activity, deniedList)
    }

    private fun onCameraCancel(button: View) {}

    /**
     * Runs from the camera dialog's right button. The clicked view is not needed.
     */
    private fun onCameraRequest(activity: FragmentActivity, callback: PermissionCallback, button: View) {
        requestSinglePermission(activity, Manifest.permission.CAMERA, callback)
    }

    private fun onAudioCancel(button: View) {}

    private fun onAudioRequest(activity: FragmentActivity, callback: PermissionCallback, button: View) {
        requestSinglePermission(activity, Manifest.permission.RECORD_AUDIO, callback)
    }

    /**
     * 批量请求权限
     */
    fun requestPermissions(
        activity: FragmentActivity,
        permissions: List<String>,
        permissionRequestResultCallback: PermissionCallback
    ) {
        // The whole list replaces any earlier pending list, so only the most recent batch can be
        // retried later.
        pendingCallback = permissionRequestResultCallback
        pendingPermissions.clear()
        pendingPermissions.addAll(permissions)
        
        PermissionX.init(activity)
            .permissions(permissions)
            .onExplainRequestReason { scope, deniedList ->
                onExplainDenied(activity, scope, deniedList)
            }
            .onForwardToSettings { scope, deniedList ->
                onSettingsDenied(activity, scope, deniedList)
            }
            .request { allGranted, grantedList, deniedList ->
                onBatchRequestResult(permissionRequestResultCallback, allGranted, grantedList, deniedList)
            }
    }

    /**
     * Holds the callback of the most recent request. requestPermissionAgain clears it after
     * reporting one result.
     */
    private var pendingCallback: PermissionCallback? = null
    /**
     * Lists the permissions of the most recent request or openAppSettings call.
     * requestPermissionAgain runs only while this list is non-empty.
     */
    private val pendingPermissions = mutableListOf<String>()

    /**
     * 重新请求上次记录的权限
     */
    fun requestPermissionAgain(activity: FragmentActivity) {
        // Needs both a recorded list and a callback. After one retry finishes, both are cleared,
        // so calling again without a new request only writes the log line.
        if (pendingPermissions.isNotEmpty() && pendingCallback != null) {
            PermissionX.init(activity)
                .permissions(pendingPermissions)
                .request { allGranted, grantedList, deniedList ->
                    pendingPermissions.clear()
                    if (allGranted) {
                        pendingCallback?.onPermissionsGranted()
                    } else {
                        pendingCallback?.onPermissionsDenied(deniedList)
                    }
                    pendingCallback = null
                }
        } else {
            AppLogger.logger.info("permission: requestPermissionAgain failed, permissions = $pendingPermissions, callback = $pendingCallback")
        }
    }

    private fun onExplainDenied(
        activity: FragmentActivity,
        scope: ExplainScope,
        deniedList: List<String>
    ) {
        showExplainDialog(activity, deniedList)
    }

    private fun onSettingsDenied(
        activity: FragmentActivity,
        scope: ForwardScope,
        deniedList: List<String>
    ) {
        showSettingsDialog(activity, deniedList)
    }

    private fun onRequestResult(
        callback: PermissionCallback,
        allGranted: Boolean,
        grantedList: List<String>,
        deniedList: List<String>
    ) {
        if (allGranted) {
            callback.onPermissionsGranted()
        } else {
            callback.onPermissionsDenied(deniedList)
        }
    }

    /**
     * On failure only deniedList is passed on, so a partial grant looks like a denial. Example:
     * camera granted and audio denied gives onPermissionsDenied([RECORD_AUDIO]).
     */
    private fun onBatchRequestResult(
        callback: PermissionCallback,
        allGranted: Boolean,
        grantedList: List<String>,
        deniedList: List<String>
    ) {
        if (allGranted) {
            callback.onPermissionsGranted()
        } else {
            callback.onPermissionsDenied(deniedList)
        }
    }

    /**
     * Turns deniedList into a readable label string and passes it twice as format arguments to the
     * shared message resource.
     */
    fun showExplainDialog(activity: FragmentActivity, deniedList: List<String>) {
        AppLogger.logger.info("permission: show explain reason dialog, deniedList = $deniedList")
        val permissionInfo = buildPermissionLabels(activity, deniedList)
        
        val dialog = DefaultDialog(activity)
        dialog.setTitle(activity.getString(R.string.permission_request_dialog_title))
        dialog.setMessage(activity.getString(R.string.video_call_pretest_auth_alert_micro_android, permissionInfo, permissionInfo))
        dialog.setMessageGravity(1)
        dialog.setLeftButtonText(activity.getString(R.string.alert_default_cancel))
        dialog.setLeftButtonListener { onExplainCancel(it) }
        dialog.setOkText(activity.getString(R.string.sheet_microphone_auth_open))
        // The right button re-runs the recorded request through requestPermissionAgain; it does
        // not open system settings.
        dialog.setRightButtonListener { openSettingsFromExplain(activity, it) }
        dialog.show()
    }

    private fun onExplainCancel(button: View) {}

    private fun openSettingsFromExplain(activity: FragmentActivity, button: View) {
        requestPermissionAgain(activity)
    }

    /**
     * Uses the same title, message and buttons as showExplainDialog. Only the right button's
     * action differs.
     */
    private fun showSettingsDialog(activity: FragmentActivity, deniedList: List<String>) {
        AppLogger.logger.info("permission: show to setting dialog, deniedList = $deniedList")
        val permissionInfo = buildPermissionLabels(activity, deniedList)
        
        val dialog = DefaultDialog(activity)
        dialog.setTitle(activity.getString(R.string.permission_request_dialog_title))
        dialog.setMessage(activity.getString(R.string.video_call_pretest_auth_alert_micro_android, permissionInfo, permissionInfo))
        dialog.setMessageGravity(1)
        dialog.setLeftButtonText(activity.getString(R.string.alert_default_cancel))
        dialog.setLeftButtonListener { onSettingsCancel(it) }
        dialog.setOkText(activity.getString(R.string.sheet_microphone_auth_open))
        // The deniedList captured when the dialog is built is what openAppSettings records as
        // pending.
        dialog.setRightButtonListener { openSettingsFromDialog(activity, deniedList, it) }
        dialog.show()
    }

    private fun onSettingsCancel(button: View) {}

    private fun openSettingsFromDialog(activity: FragmentActivity, deniedList: List<String>, button: View) {
        // Hands the current pendingCallback to openAppSettings, which stores it again with
        // deniedList so a later requestPermissionAgain can retry those permissions.
        openAppSettings(activity, deniedList, pendingCallback!!)
    }

    /**
     * 构建权限标签列表
     */
    private fun buildPermissionLabels(activity: FragmentActivity, permissions: List<String>): String {
        // An unknown permission falls back to its last dot-separated segment, for example
        // android.permission.READ_CONTACTS becomes READ_CONTACTS. distinct() merges duplicate
        // labels, so READ and WRITE_EXTERNAL_STORAGE give one label, and the labels are joined
        // with the ideographic comma.
        val labels = permissions.map { permission ->
            permissionLabels[permission] ?: permission.split(".").last()
        }
        val result = labels.distinct().joinToString("、")
        AppLogger.logger.info("permission: permission info = $result")
        return result
    }

    /**
     * 跳转到应用设置页面
     */
    fun openAppSettings(activity: FragmentActivity, permissions: List<String>, callback: PermissionCallback?) {
        // Pending state is replaced only when both a non-empty list and a callback are given.
        // Otherwise the earlier pending request is kept, and settings still open.
        if (permissions.isNotEmpty() && callback != null) {
            pendingPermissions.clear()
            pendingPermissions.addAll(permissions)
            pendingCallback = callback
        }
        // Opens this app's details page through a package URI. The result goes to the activity's
        // onActivityResult under the given request code, not to this helper.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivityForResult(intent, 0x1234)
    }
}
