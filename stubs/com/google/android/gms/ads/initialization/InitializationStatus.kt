// Stand-in for the Google Mobile Ads SDK's initialisation status and its listener.
package com.google.android.gms.ads.initialization

/**
 * Empty here, whereas the SDK's status reports each adapter's state.
 */
class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
