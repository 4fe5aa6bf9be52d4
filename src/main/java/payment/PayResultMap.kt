package payment

/**
 * The result map Alipay's pay and auth tasks return, read by key.
 */
class PayResultMap(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val result: String? = rawResult?.get("result")

    override fun toString(): String = "resultStatus=$resultStatus, result=$result"
}
