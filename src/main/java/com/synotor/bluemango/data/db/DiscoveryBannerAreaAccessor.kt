/*
 * Exposes an internal property reference to DiscoveryBanner's area field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.DiscoveryBanner

internal val discoveryBannerArea = DiscoveryBanner::area
