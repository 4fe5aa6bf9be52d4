/*
 * A Robolectric shadow of libcore.io.Linux whose lstat fails with ENOENT for a missing path, as it
 * does on a device.
 */
package com.synotor.bluemango

import android.system.ErrnoException
import android.system.OsConstants
import android.system.StructStat
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Paths
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLinux

/**
 * Robolectric's Os.lstat gives an all-zero stat for a path that does not exist; Android's fails with
 * ENOENT, which ChatAudioUploadJob's cleanup takes as "already gone". This lstat does as Android's.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
class DeviceLinux : ShadowLinux() {
    @Implementation
    override fun lstat(path: String): StructStat {
        // NOFOLLOW_LINKS checks the link itself, so a symlink to a missing file still counts as
        // existing; this matches lstat, which does not follow links.
        if (!Files.exists(Paths.get(path), LinkOption.NOFOLLOW_LINKS)) throw ErrnoException("lstat", OsConstants.ENOENT)
        return super.lstat(path)
    }
}
