/*
 * Confirms a notification-settings sync: if the first response entry has action_status true, the
 * channel importances and enabled flag become the new baseline.
 */
package com.garlatro.android.service.notification_settings

import com.garlatro.android.service.notification_settings.data.response.trackEvents.ResponseData
import prefs.PreferenceStore
import sync.SyncService

class SyncResponseHandler(private val worker: NotificationStateChangeWorker,
                          private val importances: HashMap<String, String>,
                          private val enabled: Boolean) : SyncService.ResponseHandler {

    override fun onResponse(data: ResponseData?) {
        data?.data?.values?.first()?.let { response ->
            if (response.action_status) { // sync succeeded: store the reported state for future diffs
                // Stores the full importance map, not only the changed channels, so later diffs
                // compare against every channel.
                PreferenceStore.getInstance(worker.applicationContext).saveChannels(importances)
                PreferenceStore.getInstance(worker.applicationContext).saveNotificationsState(enabled.toString())
            }
        }
    }
}
