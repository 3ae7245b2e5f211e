/*
 * Reports changes in the app's notification settings. The worker reads each channel's importance
 * and the app-wide enabled flag, and diffs them against the snapshot saved in PreferenceStore.
 * When anything differs, it sends a SyncRequest through SyncService. SyncResponseHandler saves the
 * new snapshot only after the server confirms, so unconfirmed changes are sent again on a later
 * run.
 */
package com.garlatro.android.service.notification_settings

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.garlatro.android.service.notification_settings.data.request.trackEvents.ChannelInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import prefs.PreferenceStore
import api.ApiFactory
import sync.SyncRepository
import sync.SyncRequest
import sync.SyncService
import dispatch.SyncApi

class NotificationStateChangeWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val notificationManager : NotificationManager by lazy {
        applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
    private val excludedChannels = listOf("chuck", "Sangam") // channels left out of the report
    private val syncService : SyncService by lazy {
        val preferenceStore = PreferenceStore.getInstance(applicationContext)
        SyncService(SyncRepository(preferenceStore, ApiFactory(), SyncApi(
            Dispatchers.IO, Dispatchers.IO,
            Dispatchers.Default, Dispatchers.Main)))
    }

    /**
     * Keeps only channels that are new or whose importance name changed. For example, saved
     * {a=IMPORTANCE_HIGH} and current {a=IMPORTANCE_LOW, b=IMPORTANCE_MIN} yield both a and b,
     * while a channel found only in the saved map is not reported.
     */
    private fun diffChannels(currentInfo: HashMap<String, String>): Map<String, ChannelInfo> {
        val diff = HashMap<String, ChannelInfo>()
        val savedChannels = PreferenceStore.getInstance(applicationContext).getSavedChannels()
        for ((id, notificationImportance) in currentInfo)
            if (savedChannels == null || !savedChannels.containsKey(id) // channel not saved yet
                || !savedChannels[id].equals(notificationImportance)) { // if channels are different include it.
                val channelInfo = ChannelInfo()
                channelInfo.priority = notificationImportance
                diff[id] = channelInfo
            }

        return diff
    }

    private fun collectChannelImportances(): HashMap<String, String> {
        val importances = HashMap<String, String>()
        // Notification channels exist only from API 26, so older devices return an empty map and
        // only the enabled flag can trigger a sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {

                val notificationChannels = notificationManager.notificationChannels
                for (channel in notificationChannels) {
                    if (excludedChannels.contains(channel.id)) // skipping unwanted channel
                        continue

                    // Maps the platform importance to the enum by position, so 3 becomes
                    // IMPORTANCE_DEFAULT; a value outside 0 to 5 throws and is caught below,
                    // leaving only the channels read so far.
                    importances[channel.id] = Importance.values()[channel.importance].name
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }
        return importances
    }

    private fun areNotificationsEnabled(): Boolean {
        return NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()
    }

    override fun doWork(): Result {

        val importanceMap = collectChannelImportances()
        val channelData = diffChannels(importanceMap)
        val areNotificationsEnabledNow = areNotificationsEnabled()

        val requestBody = SyncRequest(areNotificationsEnabledNow, channelData, "")
        // nothing changed since the last successful sync
        if (channelData.isEmpty() && areNotificationsEnabledNow.toString() == PreferenceStore.getInstance(applicationContext).getNotificationsState()) {
            return Result.success()
        }

        // The sync runs in a detached scope and success is returned without waiting, so a failed
        // request does not make this work retry; the saved snapshot stays unchanged, so the same
        // diff is sent again on a later run.
        CoroutineScope(Dispatchers.IO).launch {
            syncService.sync(
                requestBody, SyncResponseHandler(
                    this@NotificationStateChangeWorker,
                    importanceMap, areNotificationsEnabledNow
                )
            )
        }

        return Result.success()
    }

    enum class Importance {
        IMPORTANCE_NONE,
        IMPORTANCE_MIN,
        IMPORTANCE_LOW,
        IMPORTANCE_DEFAULT,
        IMPORTANCE_HIGH,
        IMPORTANCE_MAX
    }
}
