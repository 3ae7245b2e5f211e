/*
 * Turns a SyncRequest into one trackEvents post and returns the parsed reply; any failure is
 * thrown to the caller.
 */
package sync

import api.ApiFactory
import com.garlatro.android.service.notification_settings.data.request.trackEvents.*
import dispatch.SyncApi
import kotlinx.coroutines.withContext
import prefs.PreferenceStore

class SyncRepository(private val preferenceStore: PreferenceStore, private val apiFactory: ApiFactory, private val syncApi: SyncApi) {

    /**
     * Runs the network call on the io dispatcher, building a fresh client each time.
     */
    suspend fun sync(request: SyncRequest) = withContext(syncApi.io) {
        apiFactory.trackEventsApi().track(EventBody(mapOf(
            "channels" to Channel(request.channels),
            "permission" to PermissionData("notifications", request.notificationsEnabled))))
    }
}
