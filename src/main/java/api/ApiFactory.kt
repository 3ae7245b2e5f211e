/*
 * Builds a Gson-backed Retrofit client whose one call posts an EventBody to trackEvents and parses
 * the reply into ResponseData.
 */
package api

import com.garlatro.android.service.notification_settings.data.request.trackEvents.EventBody
import com.garlatro.android.service.notification_settings.data.response.trackEvents.ResponseData
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

/** The system property sync.baseUrl sets the back end's address. */
class ApiFactory {

    // Reads the property anew on each call, so each new client uses the value current at that
    // moment.
    fun trackEventsApi() = Retrofit.Builder()
        .baseUrl(System.getProperty("sync.baseUrl", "http://localhost:8080/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(TrackEventsApi::class.java)
}

interface TrackEventsApi {
    @POST("trackEvents")
    suspend fun track(@Body body: EventBody): ResponseData
}
