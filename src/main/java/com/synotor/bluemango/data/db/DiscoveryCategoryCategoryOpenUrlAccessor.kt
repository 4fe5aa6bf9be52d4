/*
 * Exposes an internal property reference to DiscoveryCategory's categoryOpenUrl field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.DiscoveryCategory

internal val discoveryCategoryCategoryOpenUrl = DiscoveryCategory::categoryOpenUrl
