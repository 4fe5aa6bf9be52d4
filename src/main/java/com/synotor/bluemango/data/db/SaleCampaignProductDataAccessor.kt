/*
 * Exposes an internal property reference to SaleCampaignProduct's data field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.SaleCampaignProduct

internal val saleCampaignProductData = SaleCampaignProduct::data
