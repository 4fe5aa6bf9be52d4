/*
 * Exposes an internal property reference to DiscoveryPartsLayout's userId field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.DiscoveryPartsLayout

internal val discoveryPartsLayoutUserId = DiscoveryPartsLayout::userId
