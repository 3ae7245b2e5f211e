/*
 * Input to one sync: the enabled flag, channels keyed by id, and a user id.
 */
package sync

import com.garlatro.android.service.notification_settings.data.request.trackEvents.ChannelInfo

data class SyncRequest(val notificationsEnabled: Boolean, val channels: Map<String, ChannelInfo>, val userId: String)
