/*
 * Copies web/dist.zip out of the app's assets into a temporary directory and extracts it with
 * BundleInstaller. The directory returned must be named dist, hold index.html and pass
 * verifyExtracted.
 */
package com.synotor.bluemango.resource

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BundledWebBundleTest {
    /** The APK's web/dist.zip installs as the startup bundle: dist/ with index.html and what it links. */
    @Test
    fun bundledArchiveInstallsAndVerifies() {
        val work = Files.createTempDirectory("bundle").toFile()
        val archive = File(work, "bundle.zip")
        // The asset is first copied to a real file because extractBundle takes a File.
        RuntimeEnvironment.getApplication().assets.open("web/dist.zip").use { input -> archive.outputStream().use { input.copyTo(it) } }
        val dist = BundleInstaller.extractBundle(archive, File(work, "extracted").apply { mkdirs() })
        assertEquals("dist", dist.name)
        assertTrue(File(dist, "index.html").isFile && BundleInstaller.verifyExtracted(dist))
    }
}
