package parsing

import android.net.Uri
import java.util.UUID

object QrLoginCodeParser {
    /**
     * The desktop login request uuid the code carries, as the whole text or as its request_uuid
     * query parameter; null for any other code.
     */
    fun parse(text: String?): String? {
        val value = text?.trim() ?: return null
        val candidate = runCatching { Uri.parse(value).getQueryParameter("request_uuid") }.getOrNull() ?: value
        return candidate.takeIf { runCatching { UUID.fromString(it) }.isSuccess }
    }
}
