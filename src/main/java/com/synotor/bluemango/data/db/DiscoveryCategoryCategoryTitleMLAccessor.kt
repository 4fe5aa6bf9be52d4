/*
 * Exposes an internal property reference to DiscoveryCategory's categoryTitleML field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.DiscoveryCategory

internal val discoveryCategoryCategoryTitleML = DiscoveryCategory::categoryTitleML
