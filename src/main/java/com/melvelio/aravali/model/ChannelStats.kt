/*
 * Holds a channel's statistics as Gson reads them from the annotated keys: counter sets for
 * overall, this month, today, yesterday and an optional last month, plus chart details.
 */
package com.melvelio.aravali.model

import com.google.gson.annotations.SerializedName

data class ChannelStats(
    @SerializedName("overall") var overall: ChannelStatsDetails,
    @SerializedName("this_month") var thisMonth: ChannelStatsDetails,
    @SerializedName("today") var today: ChannelStatsDetails,
    @SerializedName("yesterday") var yesterday: ChannelStatsDetails,
    @SerializedName("cluvio_chart_details") var cluvioChartDetails: CluvioChartDetails,
    @SerializedName("last_month") var lastMonth: ChannelStatsDetails?
)
