/*
 * Exposes an internal property reference to DiscoveryBanner's updateTime field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.DiscoveryBanner

internal val discoveryBannerUpdateTime = DiscoveryBanner::updateTime
