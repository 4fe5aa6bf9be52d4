/*
 * Turns an install check and a send call into a LaunchState. send is never called when WeChat is
 * not installed.
 */
package wechat

object WeChatLauncher {
    /**
     * Sends only when WeChat is installed; a send the API refuses counts as FAILED.
     */
    fun launch(isInstalled: () -> Boolean, send: () -> Boolean): LaunchState {
        if (!isInstalled()) return LaunchState.NOT_INSTALLED
        return if (send()) LaunchState.STARTED else LaunchState.FAILED
    }
}
