/*
 * Exposes an internal property reference to SaleCampaignProduct's uuid field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.SaleCampaignProduct

internal val saleCampaignProductUuid = SaleCampaignProduct::uuid
