// Stand-in for Google's User Messaging Platform entry point (no registry here serves it): it answers on the main
// thread, and fails only when a test sets simulateFailure.
package com.google.android.ump

import android.content.Context
import android.os.Handler
import android.os.Looper

object UserMessagingPlatform {
    /** Set by a test alone: consent updates and form loads then fail. */
    @JvmStatic
    var simulateFailure = false

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = ConsentInformation(context)

    @JvmStatic
    fun loadConsentForm(
        context: Context,
        successListener: OnConsentFormLoadSuccessListener,
        failureListener: OnConsentFormLoadFailureListener
    ) {
        Handler(Looper.getMainLooper()).post {
            if (simulateFailure) failureListener.onConsentFormLoadFailure(FormError(1, "Consent form not loaded"))
            else successListener.onConsentFormLoadSuccess(ConsentForm())
        }
    }

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(consentForm: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(formError: FormError?)
    }
}
