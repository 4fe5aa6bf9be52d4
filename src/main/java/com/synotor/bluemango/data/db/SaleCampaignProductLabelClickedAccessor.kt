/*
 * Exposes an internal property reference to SaleCampaignProduct's labelClicked field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.SaleCampaignProduct

internal val saleCampaignProductLabelClicked = SaleCampaignProduct::labelClicked
