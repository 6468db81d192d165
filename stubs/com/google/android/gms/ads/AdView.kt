// Stand-in for the Google Mobile Ads SDK's AdView: no network; loadAd shows a plain placeholder banner with the word "Ad".
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

/**
 * A TextView here, whereas the SDK's AdView is a ViewGroup.
 */
class AdView(context: Context) : TextView(context) {
    var adUnitId: String = ""

    fun setAdSize(adSize: AdSize) {
        val density = resources.displayMetrics.density
        layoutParams = ViewGroup.LayoutParams((adSize.width * density).toInt(), (adSize.height * density).toInt())
    }

    fun loadAd(adRequest: AdRequest) {
        setBackgroundColor(Color.DKGRAY)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        text = "Ad"
    }
}
