// Stand-in for the Google Mobile Ads SDK's AdSize: a width and a height in dp.
package com.google.android.gms.ads

import android.content.Context

class AdSize(val width: Int, val height: Int) {
    companion object {
        private const val BANNER_HEIGHT = 50

        /** The given width, at a banner's height. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize =
            AdSize(width, BANNER_HEIGHT)
    }
}
