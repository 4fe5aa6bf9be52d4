/*
 * Exposes an internal property reference to DiscoveryCategory's categoryUrl field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.DiscoveryCategory

internal val discoveryCategoryCategoryUrl = DiscoveryCategory::categoryUrl
