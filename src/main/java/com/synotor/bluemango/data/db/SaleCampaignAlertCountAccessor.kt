/*
 * Exposes an internal property reference to SaleCampaign's alertCount field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.SaleCampaign

internal val saleCampaignAlertCount = SaleCampaign::alertCount
