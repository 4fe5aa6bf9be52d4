/*
 * Gives the three outcomes of starting a WeChat request; each carries its own name as result.
 */
package wechat

/**
 * Outcome of starting a WeChat request; result is the text handed back to the web page.
 */
enum class LaunchState(val result: String) {
    NOT_INSTALLED("NOT_INSTALLED"),
    STARTED("STARTED"),
    FAILED("FAILED")
}
