/*
 * Exposes an internal property reference to SaleCampaignProduct's level field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.SaleCampaignProduct

internal val saleCampaignProductLevel = SaleCampaignProduct::level
