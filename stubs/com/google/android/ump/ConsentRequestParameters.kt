// Stand-in for Google's User Messaging Platform ConsentRequestParameters: the stand-in's answer does not depend on
// them, so it keeps nothing.
package com.google.android.ump

class ConsentRequestParameters private constructor() {
    class Builder {
        fun setTagForUnderAgeOfConsent(tag: Boolean): Builder = this

        fun setConsentDebugSettings(settings: ConsentDebugSettings): Builder = this

        fun build(): ConsentRequestParameters = ConsentRequestParameters()
    }
}
