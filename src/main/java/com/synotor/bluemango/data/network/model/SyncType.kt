/*
 * Enumerates the sync categories, each carrying a type string and an alias string.
 */
package com.synotor.bluemango.data.network.model


enum class SyncType(var type: String, var alias: String) {
    UserInfo("user_info", "user_info"),
    Practice("practice", "practice"),
    /**
     * This is the only entry whose alias differs from its type.
     */
    SheetList("sheet_list", "sheet_list_need_unaligned_sheet_media"),
    ClockIn("user_clock", "user_clock"),
    CommentSymbol("comment_symbol", "comment_symbol"),
    SaleCampaignAlert("user_sale_campaign_alert", "user_sale_campaign_alert"),
    Symbol("symbol", "symbol"),
    ClockInShare("clock_share", "clock_share"),
}
