/*
 * Exposes an internal property reference to SaleCampaignProduct's tabNoticeML field.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.SaleCampaignProduct

internal val saleCampaignProductTabNoticeML = SaleCampaignProduct::tabNoticeML
