package com.synotor.bluemango.util

/**
 * Result of a permission request: all granted, or the list of those denied.
 */
interface PermissionCallback {
    fun onPermissionsGranted()

    fun onPermissionsDenied(deniedPermissions: List<String>)
}
