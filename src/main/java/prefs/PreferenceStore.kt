/*
 * Keeps a process-wide store over one private SharedPreferences file holding two values: the
 * channel map as Gson JSON and the notifications state as text.
 */
package prefs

import android.content.Context
import com.google.gson.Gson

/** The settings the back end last confirmed; null where none were saved. */
class PreferenceStore private constructor(context: Context) {

    private val preferences = context.getSharedPreferences("notification_settings", Context.MODE_PRIVATE)

    /**
     * Returns null when nothing was saved; otherwise Gson rebuilds the string-to-string map from
     * the saved JSON.
     */
    fun getSavedChannels() = preferences.getString("channels", null)
        ?.let { Gson().fromJson(it, HashMap<String, String>().javaClass) }

    fun saveChannels(channels: HashMap<String, String>) = preferences.edit().putString("channels", Gson().toJson(channels)).apply()

    fun getNotificationsState() = preferences.getString("notifications_state", null)

    fun saveNotificationsState(state: String) = preferences.edit().putString("notifications_state", state).apply()

    companion object {
        private var instance: PreferenceStore? = null

        // Synchronized so two first calls can't create two stores; it keeps the application
        // context, not the caller's.
        @Synchronized
        fun getInstance(context: Context) = instance ?: PreferenceStore(context.applicationContext).also { instance = it }
    }
}
