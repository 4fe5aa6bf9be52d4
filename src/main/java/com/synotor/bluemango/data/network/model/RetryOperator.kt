package com.synotor.bluemango.data.network.model

import ca.KeepAnnotation

/**
 * alias holds the lower-case string form, not the enum name.
 */
@KeepAnnotation
enum class RetryOperator(var alias : String){
    ADD("add"), UPDATE("update"), DELETE("delete")
}
