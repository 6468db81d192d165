// Stand-in for the Google Mobile Ads SDK's AdRequest (no registry here serves the SDK): a request carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
