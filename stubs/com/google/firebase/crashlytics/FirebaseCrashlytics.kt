// Stand-in for Firebase Crashlytics, which no registry here serves: it logs what it is given.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics {

    fun recordException(throwable: Throwable) {
        Log.e("FirebaseCrashlytics", "recorded", throwable)
    }

    companion object {
        fun getInstance() = FirebaseCrashlytics()
    }
}
