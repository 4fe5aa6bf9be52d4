/*
 * Exposes an internal property reference to SaleCampaign's startTime field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.SaleCampaign

internal val saleCampaignStartTime = SaleCampaign::startTime
