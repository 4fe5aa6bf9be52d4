package com.synotor.bluemango.data.db.model

/**
 * Pairs a record type with its uuid, and equality compares both fields.
 */
data class DeleteItem(val type: String, val uuid: String)
