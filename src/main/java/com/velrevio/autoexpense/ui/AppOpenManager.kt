package com.velrevio.autoexpense.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.velrevio.autoexpense.constant.Constants

/**
 * The app-open ad. It is loaded when the app starts and shown once, on the Welcome screen while that waits
 * (Constants.welcomeAdFlag stays true until Welcome is left). Constants.isShowingOpenAd is true while it shows, so
 * Welcome waits for it. Users who own the "remove ads" product or the subscription don't get it.
 */
class AppOpenManager(private val application: Application) : Application.ActivityLifecycleCallbacks {
    private var appOpenAd: AppOpenAd? = null

    init {
        application.registerActivityLifecycleCallbacks(this)
        fetchAd()
    }

    private fun fetchAd() {
        AppOpenAd.load(application, "YOUR_APP_OPEN_AD_UNIT_ID", AdRequest.Builder().build(),
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAppOpenAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                }
            })
    }

    private fun showAdIfAvailable(activity: Activity) {
        val ad = appOpenAd
        if (ad == null || !Constants.welcomeAdFlag || Constants.isShowingOpenAd
            || Constants.getADFlag("com.velrevio.autoexpense.ads", application)) {
            return
        }
        ad.show(activity, object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                Constants.isShowingOpenAd = true
            }

            override fun onAdDismissedFullScreenContent() {
                // shown once: the next start of the app loads a new one
                appOpenAd = null
                Constants.isShowingOpenAd = false
            }
        })
    }

    override fun onActivityStarted(activity: Activity) {
        showAdIfAvailable(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
