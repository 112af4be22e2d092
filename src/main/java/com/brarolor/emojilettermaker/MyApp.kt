/*
 * Sets up the application process. The base context is wrapped in the saved UI language before
 * anything else reads resources. On creation the locale is applied again, activity lifecycle
 * trackers are registered only in the main process, the metrics setup runs, and the ad and premium
 * helper is configured. Locale failures are logged so they cannot stop startup, and a lazily built
 * analytics tracker is kept on the instance for callers.
 */
package com.brarolor.emojilettermaker

import android.app.Application
import android.content.Context
import android.content.res.Configuration

import androidx.multidex.MultiDex

import com.brarolor.emojilettermaker.ui.MainActivity
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.zipoapps.ads.config.AdManagerConfiguration
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration

import crash.CrashLogger
import lifecycle.LifecycleCallbacks
import logging.Logger
import r7.g_2
import util.view.NoOpStub
import app.analytics.ActivityLogger
import app.analytics.FirebaseTracker
import app.analytics.MetricaSetup
import app.util.AdsHelper
import app.util.LocaleManager
import app.util.LocaleStorage
import app.util.ProcessUtils

class MyApp : Application() {
    private var tracker: Tracker? = null

    /**
     * Runs before onCreate. The saved language code is read from the raw base context, and the
     * localized context is what gets attached, so resources resolved through this Application use
     * that language. MultiDex is installed after the context has been attached.
     */
    override fun attachBaseContext(base: Context) {
        val langCode = LocaleStorage.getSavedLangCode(base)
        val context = LocaleStorage.localizeContext(base, langCode)
        super.attachBaseContext(context)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        NoOpStub.noop()
        
        // Locale errors are caught and sent to the crash logger, so a bad saved language cannot
        // abort application start.
        try {
            LocaleManager.applySavedLocale(this)
            LocaleManager.wrapConfiguration(this, baseContext.resources.configuration)
        } catch (e: Exception) {
            CrashLogger.log(e)
        }

        if (ProcessUtils.isMainProcess(this)) {
            registerActivityTrackers()
        }
        initMetrica()

        initAds()
    }

    /**
     * Each new configuration is passed back through LocaleManager. Any failure is logged and the
     * configuration change still completes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            LocaleManager.wrapConfiguration(this, newConfig)
        } catch (e: Exception) {
            CrashLogger.log(e)
        }
    }

    /**
     * Builds the ad unit configuration from string resources, reusing the banner and native ids
     * for the exit placements. It then hands that configuration to the premium helper together
     * with the main activity, the premium layouts and the main SKU.
     */
    private fun initAds() {
        AdsHelper.hideRateDialog()
        val adConfiguration = AdManagerConfiguration.Builder()
            .bannerAd(getString(R.string.ad_banner_id))
            .interstitialAd(getString(R.string.ad_interstitial_id))
            .rewardedAd(getString(R.string.ad_rewarded_id))
            .nativeAd(getString(R.string.ad_native_id))
            .exitBannerAd(getString(R.string.ad_banner_id))
            .exitNativeAd(getString(R.string.ad_native_id))
            .build()

        val premiumHelper = PremiumHelper.x
        premiumHelper.b(
            this,
            PremiumHelperConfiguration.a_2(false)
                .g(MainActivity::class.java)
                .f(getString(R.string.main_sku))
                .r(R.layout.dimension_premium_activity_main)
                .k(R.layout.dimension_premium_activity_intro)
                .j(R.layout.dimension_premium_activity_main_dialog)
                .i(g_2.b.VALIDATE_INTENT)
                .a(adConfiguration)
                .q(true)
                .p(20L)
                .t(true)
                .n(120L)
                .s(getString(R.string.terms_link))
                .h(getString(R.string.privacy_policy_link))
                .e()
        )

        premiumHelper.a().t(getString(R.string.main_sku), "$11.11")
    }

    private fun registerActivityTrackers() {
        Logger.log("ScanProcess Scan in main process")
        registerActivityLifecycleCallbacks(
            LifecycleCallbacks(listOf(ActivityLogger(), FirebaseTracker(this)))
        )
    }

    private fun initMetrica() {
        Logger.log("ScanProcess Scan in secondary process")
        MetricaSetup.initialize(this)
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker. Later calls return the
     * cached instance, which already has exception reporting enabled.
     */
    @Synchronized
    fun getTracker(): Tracker {
        if (tracker == null) {
            val analytics: GoogleAnalytics = GoogleAnalytics.getInstance(this)
            tracker = analytics.newTracker(R.xml.global_tracker)
            tracker!!.enableExceptionReporting(true)
        }
        return tracker!!
    }
}
