package com.synotor.bluemango.resource

/**
 * Exception for resource management errors.
 */
class ResourceException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
