// Stand-in for Google's User Messaging Platform ConsentForm: a plain dialog with one button; closing it records
// consent as OBTAINED.
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog

class ConsentForm {
    fun show(activity: Activity, dismissedListener: OnConsentFormDismissedListener) {
        AlertDialog.Builder(activity)
            .setMessage("Ads in this app may use your data.")
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                UserMessagingPlatform.getConsentInformation(activity).consentStatus =
                    ConsentInformation.ConsentStatus.OBTAINED
                // This always passes null, whereas the real form passes a FormError when it cannot
                // be shown.
                dismissedListener.onConsentFormDismissed(null)
            }
            .show()
    }

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}
