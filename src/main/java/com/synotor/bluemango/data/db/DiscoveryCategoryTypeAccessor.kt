/*
 * Exposes an internal property reference to DiscoveryCategory's type field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.DiscoveryCategory

internal val discoveryCategoryType = DiscoveryCategory::type
