/*
 * Reply to a trackEvents post: one success flag per reported item.
 */
package com.garlatro.android.service.notification_settings.data.response.trackEvents

data class ResponseData(
    val data: Map<String, ActionStatus>?
)

data class ActionStatus(
    val action_status: Boolean
)
