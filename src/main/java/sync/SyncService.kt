/*
 * Runs a repository sync and passes the outcome to the callback once: the parsed reply, or null
 * when the call throws an Exception, after printing its stack trace.
 */
package sync

import com.garlatro.android.service.notification_settings.data.response.trackEvents.ResponseData

class SyncService(private val syncRepository: SyncRepository) {

    interface ResponseHandler {
        fun onResponse(data: ResponseData?)
    }

    /** null to the handler when the call failed */
    suspend fun sync(request: SyncRequest, handler: ResponseHandler) = handler.onResponse(
        try { syncRepository.sync(request) } catch (e: Exception) { e.printStackTrace(); null })
}
