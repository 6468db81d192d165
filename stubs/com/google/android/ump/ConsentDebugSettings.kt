// Stand-in for Google's User Messaging Platform ConsentDebugSettings: the stand-in has no debug modes, so it keeps
// nothing.
package com.google.android.ump

import android.content.Context

class ConsentDebugSettings private constructor() {
    class Builder(context: Context) {
        fun setDebugGeography(debugGeography: Int): Builder = this

        fun addTestDeviceHashedId(hashedId: String): Builder = this

        fun build(): ConsentDebugSettings = ConsentDebugSettings()
    }

    object DebugGeography {
        const val DEBUG_GEOGRAPHY_EEA = 1
    }
}
