/*
 * Robolectric tests for NotificationStateChangeWorker against a SyncBackend server on the loopback
 * address, which records each post's channel map and the latest enabled flag. Each test runs the
 * worker through a synchronous test WorkManager. It then polls until the back end and
 * PreferenceStore reach the expected values, because the post and the save may land after the
 * worker returns.
 */
package com.garlatro.android.service.notification_settings

import android.app.*
import android.app.NotificationManager.*
import androidx.work.*
import androidx.work.testing.*
import backend.SyncBackend
import com.garlatro.android.service.notification_settings.data.response.trackEvents.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import prefs.PreferenceStore

@RunWith(RobolectricTestRunner::class)
class NotificationStateChangeWorkerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val notificationManager = context.getSystemService(NotificationManager::class.java)!!
    private val preferenceStore = PreferenceStore.getInstance(context)
    /**
     * Bound to port 0, so each test instance gets a free port from the system.
     */
    private val backend = SyncBackend().start()

    init {
        // Must be set before any run, because ApiFactory reads this property when it builds each
        // client.
        System.setProperty("sync.baseUrl", "http://127.0.0.1:${backend.port}/")
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    @After
    fun tearDown() = backend.stop()

    private fun channel(id: String, importance: Int) = notificationManager.createNotificationChannel(NotificationChannel(id, id, importance))

    private fun runWorker() {
        val request = OneTimeWorkRequest.from(NotificationStateChangeWorker::class.java)
        val workManager = WorkManager.getInstance(context).apply { enqueue(request).result.get() }
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(request.id).get()!!.state)
    }

    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 20 ms and fails with "timed out" once 10 seconds pass without the condition
        // holding.
        while (!condition()) assertTrue("timed out", System.currentTimeMillis() < deadline).also { Thread.sleep(20) }
    }

    // checks the n-th sync, then the baseline it saved
    private fun synced(n: Int, sent: Map<String, String>, baseline: Map<String, String>, enabled: Boolean) {
        await { backend.received.size >= n }
        // Compares the n-th received channel map with the back end's latest flag as one pair.
        assertEquals(sent to enabled, backend.received[n - 1] to backend.notificationsEnabled)
        await { preferenceStore.getSavedChannels() == baseline && preferenceStore.getNotificationsState() == "$enabled" }
    }

    @Test
    fun reportsOnlyChangedSettings() {
        channel("news", IMPORTANCE_HIGH)
        channel("offers", IMPORTANCE_LOW)
        channel("chuck", IMPORTANCE_DEFAULT)
        runWorker()
        // The IMPORTANCE_DEFAULT channel "chuck" is expected to be left out of both the report and
        // the saved baseline.
        val baseline = mapOf("news" to "IMPORTANCE_HIGH", "offers" to "IMPORTANCE_LOW")
        synced(1, baseline, baseline, true)
        println("baseline saved: ${preferenceStore.getSavedChannels()}")

        runWorker() // nothing changed: nothing sent
        channel("chat", IMPORTANCE_MAX)
        runWorker()
        val chat = mapOf("chat" to "IMPORTANCE_MAX")
        // Only the new channel is sent, while the saved baseline grows to all three reported
        // channels.
        synced(2, chat, baseline + chat, true)

        shadowOf(notificationManager).setNotificationsEnabled(false)
        runWorker()
        // Turning notifications off sends an empty channel map with the false flag and leaves the
        // saved channels unchanged.
        synced(3, emptyMap(), baseline + chat, false)
    }

    @Test
    fun savesNoBaselineUnlessConfirmed() {
        val worker = TestListenableWorkerBuilder.from(context, NotificationStateChangeWorker::class.java).build()
        val before = preferenceStore.getSavedChannels() to preferenceStore.getNotificationsState()
        // Neither a reply whose channels entry is false nor a null reply may change what is saved.
        SyncResponseHandler(worker, hashMapOf("alerts" to "IMPORTANCE_LOW"), true).run {
            onResponse(ResponseData(mapOf("channels" to ActionStatus(false), "permission" to ActionStatus(true))))
            onResponse(null)
        }
        assertEquals(before, preferenceStore.getSavedChannels() to preferenceStore.getNotificationsState())
    }

    @Test
    fun recordsFailureWhileReadingChannelsAndSucceeds() {
        // Picks the opposite of the saved state; with nothing saved, null differs from "true", so
        // enabled is true.
        val enabled = preferenceStore.getNotificationsState() != "true" // changed, so a sync follows
        shadowOf(notificationManager).setNotificationsEnabled(enabled)
        channel("broken", IMPORTANCE_UNSPECIFIED)
        runWorker()
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").single().throwable is ArrayIndexOutOfBoundsException)
        synced(1, emptyMap(), emptyMap(), enabled)
    }
}
