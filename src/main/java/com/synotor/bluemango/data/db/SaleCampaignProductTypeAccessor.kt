/*
 * Exposes an internal property reference to SaleCampaignProduct's type field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.SaleCampaignProduct

internal val saleCampaignProductType = SaleCampaignProduct::type
