package com.synotor.bluemango.resource

/**
 * Retry configuration for resource operations.
 *
 * Controls retry behavior including:
 * - Maximum number of retry attempts
 * - Initial delay before first retry
 * - Maximum delay cap
 * - Backoff multiplier for exponential backoff
 *
 * Defaults: maxRetries=1, initialDelay=1000ms, maxDelay=10000ms, backoff=2.0
 */
data class RetryConfig(
    val maxRetries: Int = 1,
    val initialDelayMs: Long = 1000,
    val maxDelayMs: Long = 10000,
    val backoffMultiplier: Double = 2.0
) {
    /**
     * Presets change only maxRetries and initialDelayMs, so all three share maxDelayMs 10000 and
     * backoffMultiplier 2.0.
     */
    companion object {
        /**
         * Default retry configuration.
         *
         * maxRetries=1, initialDelay=1000ms, maxDelay=10000ms, backoff=2.0
         */
        val DEFAULT = RetryConfig()

        /**
         * Aggressive retry configuration for fast retries.
         *
         * maxRetries=3, initialDelay=500ms
         */
        val FAST = RetryConfig(maxRetries = 3, initialDelayMs = 500)

        /**
         * Conservative retry configuration with longer delays.
         *
         * maxRetries=2, initialDelay=2000ms
         */
        val PATIENT = RetryConfig(maxRetries = 2, initialDelayMs = 2000)
    }
}
