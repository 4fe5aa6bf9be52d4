package com.synotor.bluemango.data.network.model

import ca.KeepAnnotation

/**
 * Lineup's alias is "collection", so alias and enum name do not always match.
 */
@KeepAnnotation
enum class SheetList(var alias : String){
    Lineup("collection"), Album("album"), Magic("magic")
}
