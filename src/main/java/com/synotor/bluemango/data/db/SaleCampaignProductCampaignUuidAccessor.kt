/*
 * Exposes an internal property reference to SaleCampaignProduct's campaignUuid field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.SaleCampaignProduct

internal val saleCampaignProductCampaignUuid = SaleCampaignProduct::campaignUuid
