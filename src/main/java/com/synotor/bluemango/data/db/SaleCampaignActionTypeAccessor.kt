/*
 * Exposes an internal property reference to SaleCampaign's actionType field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.SaleCampaign

internal val saleCampaignActionType = SaleCampaign::actionType
