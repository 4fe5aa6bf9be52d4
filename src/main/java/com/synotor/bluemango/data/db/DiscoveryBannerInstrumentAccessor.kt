/*
 * Exposes an internal property reference to DiscoveryBanner's instrument field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.DiscoveryBanner

internal val discoveryBannerInstrument = DiscoveryBanner::instrument
