/*
 * Wraps a string-keyed map of ChannelInfo values as a data class.
 */
package com.garlatro.android.service.notification_settings.data.request.trackEvents

data class Channel(
    var channelInfoList: Map<String, ChannelInfo>,
)
