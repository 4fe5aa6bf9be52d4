/*
 * Renders a WeChat auth response as multi-line text; trimIndent strips the shared indentation, and
 * null fields print as "null".
 */
package app.wechat.auth

import com.tencent.mm.opensdk.modelmsg.SendAuth

fun SendAuth.Resp.formatAuthResponse(): String {
    return """
        errorCode = ${this.errCode},
        code = ${this.code},
        state = ${this.state},
        lang = ${this.lang},
        country = ${this.country}
    """.trimIndent()
}
