package com.synotor.bluemango.resource

/**
 * Result of a bundle installation operation.
 *
 * - [Idle]: No installation in progress
 * - [Pending]: Download and installation operation is running
 * - [Success]: Bundle installed successfully
 * - [Failure]: Installation failed
 */
sealed class InstallState {
    /**
     * No installation in progress.
     */
    object Idle : InstallState()

    /**
     * Download and installation operation is running.
     */
    object Pending : InstallState()

    /**
     * Bundle installed successfully.
     *
     * @property source Where the bundle came from
     * @property version Version of the installed bundle
     * @property md5 MD5 checksum of the installed bundle
     */
    data class Success(
        val source: ResourceSource,
        val version: String?,
        val md5: String
    ) : InstallState()

    /**
     * Installation failed.
     *
     * @property error Download error details
     * @property retriesAttempted Number of retry attempts before failure
     */
    data class Failure(
        val error: DownloadError,
        val retriesAttempted: Int
    ) : InstallState()
}
