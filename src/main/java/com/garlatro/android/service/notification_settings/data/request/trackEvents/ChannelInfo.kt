package com.garlatro.android.service.notification_settings.data.request.trackEvents

/**
 * What is reported for one channel: its importance name, such as IMPORTANCE_HIGH.
 */
data class ChannelInfo(
    var priority: String = ""
)
