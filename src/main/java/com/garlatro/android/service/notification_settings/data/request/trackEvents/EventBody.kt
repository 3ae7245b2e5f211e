/*
 * Wraps a string-keyed map of arbitrary values as event body data.
 */
package com.garlatro.android.service.notification_settings.data.request.trackEvents

data class EventBody(
    val data: Map<String, Any>
)
