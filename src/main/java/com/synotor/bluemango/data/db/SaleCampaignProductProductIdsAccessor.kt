/*
 * Exposes an internal property reference to SaleCampaignProduct's productIds field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.SaleCampaignProduct

internal val saleCampaignProductProductIds = SaleCampaignProduct::productIds
