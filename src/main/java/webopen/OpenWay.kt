/*
 * Lists the two ways a web page can be opened.
 */
package webopen

/** How openWebView shows a page: a screen of its own, or a tab of the main screen. */
enum class OpenWay {
    PRESENT,
    TABBAR
}
