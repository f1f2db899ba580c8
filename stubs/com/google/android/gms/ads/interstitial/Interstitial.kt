// Stand-in for the Google Mobile Ads SDK's interstitial, which can't be had here: only the members
// AdManager calls. Every load succeeds; the ad closes as soon as it is shown, unless it loaded an
// hour or more before and has expired, when it fails to show.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class InterstitialAd private constructor(val adUnitId: String) {
    private var callback: FullScreenContentCallback? = null
    private val loadedAt = SystemClock.elapsedRealtime()

    fun setFullScreenContentCallback(callback: FullScreenContentCallback?) {
        this.callback = callback
    }

    fun show(activity: Activity) {
        if (SystemClock.elapsedRealtime() - loadedAt >= 3_600_000L) {
            callback?.onAdFailedToShowFullScreenContent(AdError(4, "The ad has expired."))
            return
        }
        callback?.onAdShowedFullScreenContent()
        callback?.onAdDismissedFullScreenContent()
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, loadCallback: InterstitialAdLoadCallback) {
            Handler(Looper.getMainLooper()).post { loadCallback.onAdLoaded(InterstitialAd(adUnitId)) }
        }
    }
}
