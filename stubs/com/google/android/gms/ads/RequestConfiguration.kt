// Stand-in for the Google Mobile Ads SDK's RequestConfiguration: it keeps the test device ids.
package com.google.android.gms.ads

/**
 * This keeps only the test device ids, whereas the SDK's configuration also holds content
 * settings.
 */
class RequestConfiguration private constructor(val testDeviceIds: List<String?>) {
    class Builder {
        private var testDeviceIds: List<String?> = emptyList()

        fun setTestDeviceIds(testDeviceIds: List<String?>): Builder = apply { this.testDeviceIds = testDeviceIds }

        fun build(): RequestConfiguration = RequestConfiguration(testDeviceIds)
    }
}
