/*
 * Splits requested permission names into runtime and special sets, using the SpecialPermissions
 * list plus the device and target SDK levels. buildRequest sorts each name once, then moves
 * background location or notification permissions into the runtime set where the platform grants
 * them that way. It returns a builder made from the activity, fragment and both sets.
 */
package permission

import android.Manifest
import android.os.Build
import android.os.Build.VERSION.SDK_INT

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import java.util.Arrays

import specialpermission.SpecialPermissions

class PermissionBuilder {
    private val activity: FragmentActivity?
    private var fragment: Fragment? = null

    constructor(activity: FragmentActivity) {
        this.activity = activity
    }

    fun buildRequest(permissions: List<String>): permission.PermissionBuilder {
        // LinkedHashSet keeps request order and drops duplicates, so [CAMERA, CAMERA] yields one
        // entry.
        val normalPermissions = LinkedHashSet<String>()
        val specialPermissions = LinkedHashSet<String>()
        val sdkVersion = SDK_INT
        var targetSDKVersion: Int
        // Reads the target SDK from the activity, falling back to the fragment's context; the !!
        // throws if neither is set.
        targetSDKVersion =
            activity?.applicationInfo?.targetSdkVersion ?: fragment!!.requireContext()
                .applicationInfo.targetSdkVersion
        for (permission in permissions) {
            if (SpecialPermissions.all().contains(permission)) {
                specialPermissions.add(permission)
            } else {
                normalPermissions.add(permission)
            }
        }
        // Background location is requested like a normal permission on Android 10, and on Android 11 for apps targeting below 30
        if (specialPermissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            &&
            (sdkVersion == Build.VERSION_CODES.Q || sdkVersion == Build.VERSION_CODES.R && targetSDKVersion < Build.VERSION_CODES.R)
        ) {
            // Since && binds tighter than ||, SDK 29 always moves it, SDK 30 moves it only for
            // target 29 or lower, and SDK 31 keeps it special.
            specialPermissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            normalPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        // Notifications are a runtime permission on Android 13+ when the app targets 33 or higher
        if (specialPermissions.contains(Manifest.permission.POST_NOTIFICATIONS)
            && sdkVersion >= 33 && targetSDKVersion >= 33
        ) {
            // Example: SDK 33 with target 32 keeps it special.
            specialPermissions.remove(Manifest.permission.POST_NOTIFICATIONS)
            normalPermissions.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        return permission.PermissionBuilder(activity, fragment, normalPermissions, specialPermissions)
    }

    fun buildRequestFor(vararg permissions: String): permission.PermissionBuilder {
        return buildRequest(Arrays.asList<String>(*permissions))
    }
}
