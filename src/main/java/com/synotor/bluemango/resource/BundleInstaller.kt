/*
 * Unpacks a ZIP bundle into a destination directory, rejecting entries that resolve outside it or
 * repeat, and checking each written file's size and CRC32 against the archive. extractBundle then
 * serves either the root or its dist subfolder, rewrites recorded paths relative to that folder,
 * and saves them as a .bundle-files.json inventory. verifyExtracted rereads that inventory,
 * rechecks every listed file, and confirms local script and link references in index.html point to
 * listed files; extractBundle runs it last.
 */
package com.synotor.bluemango.resource

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.zip.CRC32
import java.util.zip.ZipFile

object BundleInstaller {
    /**
     * Streams the file in 32 KiB chunks into CRC32, giving a value comparable with ZipEntry.crc.
     */
    private fun checksumOf(file: File): Long =
            CRC32()
                    .also { digest ->
                        file.inputStream().use { input ->
                            val buffer = ByteArray(32768)
                            while (true) {
                                val count = input.read(buffer)
                                if (count < 0) break
                                digest.update(buffer, 0, count)
                            }
                        }
                    }
                    .value

    fun extractBundle(zip: File, destination: File): File {
        // The trailing separator keeps a sibling such as "/data/app2" from passing the prefix
        // check for "/data/app".
        val staging = destination.canonicalPath + File.separator
        val rootInventory = JSONArray()
        val seen = HashSet<String>()
        ZipFile(zip).use { archive ->
            for (entry in archive.entries()) {
                val target = File(destination, entry.name).canonicalFile
                require(target.path.startsWith(staging)) {
                    "ZIP entry outside staging directory"
                }
                // Paths are canonical here, so "a/../b" and "b" collide and the second is refused.
                require(seen.add(target.path)) { "Duplicate ZIP entry" }
                if (entry.isDirectory) {
                    check(target.isDirectory || target.mkdirs()) { "Cannot extract directory" }
                } else {
                    val parent = target.parentFile!!
                    check(parent.isDirectory || parent.mkdirs())
                    archive.getInputStream(entry).use { input ->
                        target.outputStream().use { input.copyTo(it) }
                    }
                    // The check reads back the written file, so a short or corrupted copy fails
                    // even if the stream reported no error.
                    require(target.length() == entry.size && checksumOf(target) == entry.crc) {
                        "ZIP entry integrity mismatch"
                    }
                    rootInventory.put(
                            JSONObject()
                                    .put("path", entry.name)
                                    .put("size", entry.size)
                                    .put("crc", entry.crc)
                    )
                }
            }
        }
        // For example, an archive holding dist/index.html yields the dist folder; otherwise the
        // destination itself is served.
        val dist = if (File(destination, "dist/index.html").isFile) File(destination, "dist") else destination
        require(WebBundleStore.isBundleDir(dist)) { "Invalid extracted entry" }
        val distInventory = JSONArray()
        for (index in 0 until rootInventory.length()) {
            val item = rootInventory.getJSONObject(index)
            val relative = item.getString("path")
            if (dist == destination) {
                distInventory.put(item)
                continue
            }
            // Entries outside dist/ are dropped, and "dist/app.js" is recorded as "app.js"; put
            // also changes the item inside rootInventory.
            if (!relative.startsWith("dist/")) continue
            distInventory.put(item.put("path", relative.removePrefix("dist/")))
        }
        val inventory = File(dist, ".bundle-files.json")
        // A bundle file named .bundle-files.json would be overwritten by the inventory, so it is
        // refused.
        require(inventory.name !in (0 until distInventory.length()).map { distInventory.getJSONObject(it).getString("path") }) {
            "Reserved inventory path"
        }
        inventory.writeText(distInventory.toString())
        require(verifyExtracted(dist)) { "Extracted bundle integrity mismatch" }
        return dist
    }

    fun verifyExtracted(dist: File): Boolean =
            runCatching {
                val inventory = JSONArray(File(dist, ".bundle-files.json").readText())
                require(inventory.length() > 0 && WebBundleStore.isBundleDir(dist))
                val staging = dist.canonicalPath + File.separator
                val expected = HashSet<String>()
                for (index in 0 until inventory.length()) {
                    val item = inventory.getJSONObject(index)
                    val file = File(dist, item.getString("path")).canonicalFile
                    // This applies the same containment and no-duplicate rule as extraction.
                    require(file.path.startsWith(staging) && expected.add(file.path))
                    require(file.isFile && file.length() == item.getLong("size"))
                    require(checksumOf(file) == item.getLong("crc"))
                }
                // index.html must be an inventoried file, not merely present on disk.
                require(File(dist, "index.html").canonicalPath in expected)
                val html = File(dist, "index.html").readText()
                Regex(
                                "<(?:script|link)\\b[^>]*?\\b(?:src|href)\\s*=\\s*[\"']([^\"']+)[\"']",
                                RegexOption.IGNORE_CASE
                        )
                        .findAll(html)
                        .forEach { match ->
                            val reference = match.groupValues[1].substringBefore('#').substringBefore('?')
                            // Blank, protocol-relative and scheme-qualified references such as
                            // "https:" or "data:" are not local files and are skipped.
                            if (reference.isBlank() || reference.startsWith("//") ||
                                            Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:").containsMatchIn(reference)) return@forEach
                            // Stripping a leading slash makes "/app.js" resolve inside dist rather
                            // than at the filesystem root.
                            val target = File(dist, reference.removePrefix("/")).canonicalFile
                            require(target.path.startsWith(staging) && target.path in expected) {
                                "Missing entry dependency"
                            }
                        }
                true
            }.getOrDefault(false)
}
