// Stand-in for Google's User Messaging Platform ConsentInformation: this device needs consent (REQUIRED) until the
// consent form has been closed once (OBTAINED); the status is kept in the app's SharedPreferences.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class ConsentInformation(context: Context) {
    private val preferences = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE)

    /**
     * Always true here, whereas the library reports true only once an update finds a form.
     */
    val isConsentFormAvailable: Boolean
        get() = true

    var consentStatus: Int
        get() = preferences.getInt("consent_status", ConsentStatus.REQUIRED)
        internal set(value) {
            preferences.edit().putInt("consent_status", value).commit()
        }

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        successListener: OnConsentInfoUpdateSuccessListener,
        failureListener: OnConsentInfoUpdateFailureListener
    ) {
        // This ignores params and fails only when simulateFailure is set.
        Handler(Looper.getMainLooper()).post {
            if (UserMessagingPlatform.simulateFailure) {
                failureListener.onConsentInfoUpdateFailure(FormError(2, "Consent information not updated"))
            } else {
                successListener.onConsentInfoUpdateSuccess()
            }
        }
    }

    object ConsentStatus {
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }
}
