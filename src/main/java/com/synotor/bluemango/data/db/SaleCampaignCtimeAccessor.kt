/*
 * Exposes an internal property reference to SaleCampaign's ctime field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.SaleCampaign

internal val saleCampaignCtime = SaleCampaign::ctime
