/*
 * Checks a file extension against an allow-list after normalising both sides. A null or empty list
 * allows everything, and the MIME filter is always the wildcard.
 */
package com.synotor.bluemango.util

import java.util.Locale

object FileTypeFilter {
  fun isAllowed(extension: String, allowedExtensions: Set<String>?): Boolean {
    val allowed = allowedExtensions?.takeIf { it.isNotEmpty() }?.mapTo(mutableSetOf()) {
      normalizeExtension(it)
    } ?: return true

    // For example, extension ".PDF " and list entry "pdf" both normalise to "pdf", so this returns
    // true.
    return normalizeExtension(extension) in allowed
  }

  fun acceptTypes(allowedExtensions: Set<String>): Array<String> {
    val wildcardMime = "*/*"
    return arrayOf(wildcardMime)
  }

  private fun normalizeExtension(extension: String?): String =
    extension?.trim()?.removePrefix(".")?.lowercase(Locale.US) ?: ""
}
