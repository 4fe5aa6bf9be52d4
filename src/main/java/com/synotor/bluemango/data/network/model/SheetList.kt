/*
 * Lists the sheet list kinds with their aliases; the alias for Lineup is collection, not lineup.
 */
package com.synotor.bluemango.data.network.model

import androidx.annotation.Keep

@Keep
enum class SheetList(var alias : String){
    Lineup("collection"), Album("album"), Magic("magic")
}
