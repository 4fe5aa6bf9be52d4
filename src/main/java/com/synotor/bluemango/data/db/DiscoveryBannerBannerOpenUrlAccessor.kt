/*
 * Exposes an internal property reference to DiscoveryBanner's bannerOpenUrl field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.DiscoveryBanner

internal val discoveryBannerBannerOpenUrl = DiscoveryBanner::bannerOpenUrl
