/*
 * Adapts PermissionCallback to a Kotlin builder. The constructor lambda registers the granted and
 * denied handlers, and callback events go to those handlers; if a handler is unset, nothing
 * happens.
 */
package com.synotor.bluemango.util

class PermissionBuilder(initMethod: PermissionBuilder.() -> Unit) : PermissionCallback {
    private var onGranted: (() -> Unit)? = null
    private var onDenied: ((List<String>) -> Unit)? = null

    fun setOnDenied(block: (List<String>) -> Unit) {
        this.onDenied = block
    }

    fun setOnGranted(block: () -> Unit) {
        this.onGranted = block
    }

    override fun onPermissionsDenied(deniedPermissions: List<String>) {
        this.onDenied?.invoke(deniedPermissions)
    }

    override fun onPermissionsGranted() {
        this.onGranted?.invoke()
    }

    /**
     * This block comes after the field declarations, so their null initializers run first and do
     * not overwrite the handlers that initMethod sets.
     */
    init {
        initMethod(this)
    }
}
