/*
 * Persists which web bundle is active and which is staged, plus the retired and confirmed paths,
 * in a JSON record file under root. Records are loaded lazily on the first locked call, changed in
 * memory, then written back by save, all under the instance lock that runExclusive takes.
 * initialize picks the starting bundle, prepareUpdate stages a new one and activatePending
 * promotes it. recoverWithBundled retires a failed path and falls back. acquire and release count
 * users of a path so that pruneStale keeps those directories.
 */
package com.synotor.bluemango.resource

import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * 本地 Web 资源包的存储：记录当前使用的包、待切换的包、已退役与已确认的路径。
 *
 * Bundles live under [root] at their relative [Bundle.path]; the records are kept in
 * "<root>/<name>.json" and change only under [runExclusive].
 */
class WebBundleStore(private val root: File, name: String) {

    data class Bundle(
        val version: String,
        val md5: String,
        val source: ResourceSource,
        val path: String,
        val verified: Boolean = false
    )

    /**
     * save writes a ".tmp" sibling first and renames it over this file; a failed rename throws
     * ResourceException.
     */
    private val stateFile = File(root, "$name.json")
    private var active: Bundle? = null
    private var pending: Bundle? = null
    private val retired = mutableSetOf<String>()
    private val confirmed = mutableSetOf<String>()
    /**
     * Use counts per relative path, held in memory and never saved, so every new store starts with
     * none.
     */
    private val inUse = mutableMapOf<String, Int>()
    /**
     * Set before the file is read, so load runs at most once per instance; later changes to the
     * file on disk are not re-read.
     */
    private var loaded = false

    /**
     * synchronized is reentrant, so code already inside it can call locked methods again, as
     * activatePending does with isRetired.
     */
    fun <T> runExclusive(block: () -> T): T = synchronized(this) { block() }

    /** The bundle in use: the recorded one while intact, else the first of legacy and bundled. */
    fun initialize(legacy: () -> Bundle?, bundled: () -> Bundle?): Bundle? = runExclusive {
        load()
        // The recorded bundle is kept only when its files verify and its path is not retired.
        // Otherwise legacy is asked first and bundled only if legacy gives null, and the choice is
        // recorded. If both give null, null is returned and the old record is left as it was.
        active?.takeIf { verifyBundle(it) && !isRetired(it) }
            ?: (legacy() ?: bundled())?.also { active = it; save() }
    }

    fun resolveDir(bundle: Bundle): File = File(root, bundle.path)

    /**
     * Both sides resolve links first; root /r and file /r/a/dist give "a/dist". This relative form
     * is what retired, confirmed and inUse hold.
     */
    fun relativePath(file: File): String = file.canonicalFile.relativeTo(root.canonicalFile).path

    /** An installed bundle checks against its file list; a legacy one without a list needs its page. */
    fun verifyBundle(bundle: Bundle): Boolean {
        val dir = resolveDir(bundle)
        // A directory with ".bundle-files.json" is checked by BundleInstaller.verifyExtracted.
        // Without that list, only an EXISTING_LOCAL bundle can pass, and only if isBundleDir
        // holds.
        return if (File(dir, ".bundle-files.json").isFile) BundleInstaller.verifyExtracted(dir)
        else bundle.source == ResourceSource.EXISTING_LOCAL && isBundleDir(dir)
    }

    fun isRetired(bundle: Bundle): Boolean = runExclusive { load(); bundle.path in retired }

    fun getPending(): Bundle? = runExclusive { load(); pending }

    /**
     * Verification runs outside the lock, after getPending has released it.
     */
    fun getVerifiedPending(): Bundle? = getPending()?.takeIf { verifyBundle(it) }

    fun prepareUpdate(bundle: Bundle) = runExclusive { load(); pending = bundle; save() }

    fun clearPending() = runExclusive { load(); pending = null; save() }

    /** Switches to the pending bundle at [path]; false when it is no longer the pending one. */
    fun activatePending(path: String): Boolean = runExclusive {
        load()
        // Comparing the path makes the call refuse when a newer prepareUpdate has replaced the
        // staged bundle. For example, with pending at "b2" and path "b1", it returns false and
        // nothing is saved.
        val next = pending?.takeIf { it.path == path && !isRetired(it) } ?: return@runExclusive false
        active = next
        pending = null
        save()
        true
    }

    /**
     * Retires the failed bundle at [failedPath] and falls back to what [bundled] gives; null, and
     * nothing changed, when it gives nothing.
     */
    fun recoverWithBundled(failedPath: String, bundled: () -> Bundle?): Bundle? = runExclusive {
        load()
        // A fallback at the same path as the failed bundle counts as nothing: null is returned and
        // no record changes.
        val fallback = bundled()?.takeIf { it.path != failedPath } ?: return@runExclusive null
        retired += failedPath
        // The failed path leaves pending only if it was the pending bundle; an unrelated staged
        // update stays.
        if (pending?.path == failedPath) pending = null
        active = fallback
        save()
        fallback
    }

    fun acquire(path: String) = runExclusive { inUse[path] = (inUse[path] ?: 0) + 1 }

    fun release(path: String) = runExclusive {
        // A path with no count is ignored, so an extra release does nothing. Reaching zero removes
        // the key, and pruneStale then stops keeping that path.
        val count = (inUse[path] ?: return@runExclusive) - 1
        if (count > 0) inUse[path] = count else inUse.remove(path)
    }

    /** True the first time [path] is confirmed. */
    fun markConfirmed(path: String): Boolean = runExclusive {
        load()
        // Set.add is true only for a path not yet present, and only then is the record saved.
        confirmed.add(path).also { if (it) save() }
    }

    /**
     * Deletes the install directories under [dir] that hold neither the active, the pending, the
     * [keep] bundle nor a bundle in use.
     */
    fun pruneStale(keep: Bundle?, dir: File) = runExclusive {
        load()
        // Canonical paths of everything to keep: active, pending, keep and every path with a use
        // count.
        val kept = listOfNotNull(active, pending, keep).map { resolveDir(it).canonicalPath } +
            inUse.keys.map { File(root, it).canonicalPath }
        dir.listFiles()?.filter { it.isDirectory }?.forEach { install ->
            val prefix = install.canonicalPath + File.separator
            // An install directory survives when a kept path lies inside it; /r/v2 is kept for
            // active /r/v2/dist. The trailing separator stops /r/v2/ from matching /r/v20/dist.
            if (kept.none { it.startsWith(prefix) }) {
                // The install's dist path leaves retired along with the directory, so a later
                // install at the same path is not treated as retired.
                retired -= relativePath(install.resolve("dist"))
                install.deleteRecursively()
            }
        }
        save()
    }

    private fun load() {
        if (loaded) return
        loaded = true
        if (!stateFile.isFile) return
        val json = JSONObject(stateFile.readText())
        active = json.optJSONObject("active")?.let(::toBundle)
        pending = json.optJSONObject("pending")?.let(::toBundle)
        json.optJSONArray("retired")?.let { list -> for (i in 0 until list.length()) retired += list.getString(i) }
        json.optJSONArray("confirmed")?.let { list -> for (i in 0 until list.length()) confirmed += list.getString(i) }
    }

    private fun save() {
        root.mkdirs()
        val json = JSONObject()
            .put("active", active?.let(::toJson))
            .put("pending", pending?.let(::toJson))
            .put("retired", JSONArray(retired.toList()))
            .put("confirmed", JSONArray(confirmed.toList()))
        val temp = File(root, stateFile.name + ".tmp")
        temp.writeText(json.toString())
        // renameTo reports failure only by returning false, which is turned into an exception
        // here.
        if (!temp.renameTo(stateFile)) throw ResourceException("Cannot save bundle records")
    }

    private fun toJson(bundle: Bundle) = JSONObject()
        .put("version", bundle.version)
        .put("md5", bundle.md5)
        .put("source", bundle.source.name)
        .put("path", bundle.path)
        .put("verified", bundle.verified)

    /**
     * verified defaults to false when absent. A missing version, md5, source or path throws, and
     * so does a source name not in ResourceSource.
     */
    private fun toBundle(json: JSONObject) = Bundle(
        json.getString("version"),
        json.getString("md5"),
        ResourceSource.valueOf(json.getString("source")),
        json.getString("path"),
        json.optBoolean("verified")
    )

    companion object {
        private val VERSION = Regex("\\d+(\\.\\d+)*")
        private val MD5 = Regex("[0-9a-f]{32}")

        // Dot-separated groups of digits: "1.2.10" passes, while "1.2." and "v1" fail.
        fun isValidVersion(version: String?): Boolean = version != null && VERSION.matches(version)

        // Exactly 32 lowercase hex digits; uppercase letters fail.
        fun isValidMd5(md5: String?): Boolean = md5 != null && MD5.matches(md5)

        /** A real directory (no link) holding the bundle's index page. */
        fun isBundleDir(dir: File): Boolean =
            dir.isDirectory && dir.canonicalFile == dir.absoluteFile.normalize() &&
                File(dir, "index.html").isFile
    }
}
