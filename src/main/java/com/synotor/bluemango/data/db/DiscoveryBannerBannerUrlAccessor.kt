/*
 * Exposes an internal property reference to DiscoveryBanner's bannerUrl field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.DiscoveryBanner

internal val discoveryBannerBannerUrl = DiscoveryBanner::bannerUrl
