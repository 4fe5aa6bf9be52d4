/*
 * Exposes an internal property reference to SaleCampaign's alertedCount field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.SaleCampaign

internal val saleCampaignAlertedCount = SaleCampaign::alertedCount
