/*
 * Exposes an internal property reference to DiscoveryCategory's updateTime field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.DiscoveryCategory

internal val discoveryCategoryUpdateTime = DiscoveryCategory::updateTime
