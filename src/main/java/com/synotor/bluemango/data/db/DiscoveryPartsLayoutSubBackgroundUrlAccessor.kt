/*
 * Exposes an internal property reference to DiscoveryPartsLayout's subBackgroundUrl field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.DiscoveryPartsLayout

internal val discoveryPartsLayoutSubBackgroundUrl = DiscoveryPartsLayout::subBackgroundUrl
