/*
 * Exposes an internal property reference to DiscoveryCategory's instrument field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.DiscoveryCategory

internal val discoveryCategoryInstrument = DiscoveryCategory::instrument
