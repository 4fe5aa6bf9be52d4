/*
 * Exposes an internal property reference to DiscoveryBanner's uuid field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.DiscoveryBanner

internal val discoveryBannerUuid = DiscoveryBanner::uuid
