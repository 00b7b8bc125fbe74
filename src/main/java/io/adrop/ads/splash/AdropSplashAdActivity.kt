/*
 * Full-screen splash activity that shows a cached creative and then hands off to the configured
 * next activity. onCreate builds and restores the SplashAdRequest, creates the timeout timer,
 * makes sure Adrop is initialized, sets the layout and calls loadAd. loadAd checks for a txId and
 * a cached file, schedules a SplashTimeoutTask, and lets showImage decode and fade in the image.
 * finishAd cancels both timers, starts the next activity, launches the report and creative-load
 * jobs, and dispatches CLOSE. Every event goes from dispatchEvent through postEvent onto
 * AdropManager's executor, which calls resultCallback.
 */
package io.adrop.ads.splash

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.children
import app.ads.AdropManager
import io.adrop.ads.Adrop
import io.adrop.ads.R
import io.adrop.ads.model.AdropErrorCode
import profile.AdEventType
import app.splash.LoadSplashCreativeAction
import app.splash.ReportTryAction
import app.splash.SplashAdRequest
import app.splash.SplashResumeTask
import app.splash.SplashTimeoutTask
import java.io.FileInputStream
import java.io.IOException
import java.util.Timer

class AdropSplashAdActivity : AppCompatActivity() {
    private lateinit var imageView: ImageView
    /**
     * Created before super.onCreate, so it is non-null by the time loadAd and onResume read it.
     */
    internal var adRequest: SplashAdRequest? = null

    /**
     * finishAd passes this to Class.forName, so it must be a fully qualified class name that can
     * be loaded.
     */
    private var nextActivityName: String? = null
    /**
     * Used once by loadAd for the timeout task, and cancelled by both finishAd and onDestroy.
     */
    private var timeoutTimer: Timer? = null
    /**
     * A new timer is made on each resume that has a txId, and it is dropped on pause.
     */
    private var resumeTimer: Timer? = null
    /**
     * Sent as the impressed flag of the CLOSE event in finishAd; nothing in this class sets it to
     * true.
     */
    internal var impressed = false

    /**
     * Receives every event on the executor thread; while it is null, events are dropped.
     */
    internal var resultCallback: ((AdEventType, AdropErrorCode?, Boolean?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        //Install the Android 12 splash screen and remove it as soon as it exits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val splashScreen = installSplashScreen()

            splashScreen.setOnExitAnimationListener { splashScreenViewProvider ->
                splashScreenViewProvider.remove()
            }
        }

        val unitId = resources.getString(R.string.adrop_splash_ad_unit_id)
        // Restored here already, so the splash ad bound during super.onCreate reads the stored ad.
        adRequest = SplashAdRequest(this, unitId).apply { restore() }
        nextActivityName = resources.getString(R.string.adrop_splash_ad_next_activity)
        // This timer must exist before loadAd runs, because loadAd schedules the timeout only when
        // timeoutTimer is non-null.
        timeoutTimer = Timer()

        super.onCreate(savedInstanceState)

        try {
            AdropManager.get().context
        } catch (e: Exception) {
            //Adrop is not initialized yet, so initialize it here.
            Adrop.initialize(application, true)
        }

        try {
            // The finally block runs loadAd even if the fallback layout also throws; that
            // exception still propagates after loadAd returns.
            setContentView(R.layout.activity_adrop_splash_ad)
        } catch (e: Exception) {
            //Failed to create content view with given xml resource. Create one using fallback xml resource.
            setContentView(R.layout.activity_adrop_splash_ad_fallback)
        } finally {
            //Load the ad once the content view is set.
            loadAd()
        }
    }

    override fun onResume() {
        // The resume task fires 500 ms after each resume, and only when a txId was restored; a
        // pause within those 500 ms cancels it.
        val txId = adRequest?.txId ?: ""
        if (txId.isNotEmpty()) {
            resumeTimer = Timer()
            resumeTimer?.schedule(SplashResumeTask(this, txId), 500)
        }
        super.onResume()
    }

    override fun onPause() {
        resumeTimer?.cancel()
        resumeTimer = null
        super.onPause()
    }

    override fun onDestroy() {
        // Closed without finishAd (back, or the system): the timeout task must not outlive it.
        timeoutTimer?.cancel()
        timeoutTimer = null
        super.onDestroy()
    }

    /**
     * Closes this activity and starts the next activity.
     */
    fun finishAd() {
        // Once finish() has run, isFinishing is true, so a second call (for example close() after
        // the timeout) does not start the next activity again or dispatch a second CLOSE.
        if (isFinishing || isDestroyed) {
            return
        }

        timeoutTimer?.cancel()
        timeoutTimer = null
        resumeTimer?.cancel()
        resumeTimer = null

        nextActivityName?.let {
            val intent = Intent(this, Class.forName(it))
            // If the target activity is already in the task, the activities above it are cleared
            // instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }

        this.adRequest?.let {
            // Reporting and background loading run only for an enabled request with a unit id;
            // when isLiveUnit() is false, a creative fetch and a config refresh are started as
            // well.
            if (it.isDisabled().not()
                && it.isUnitIdEmpty().not()
            ) {
                AdropManager.get().apply {
                    val tryTask = ReportTryAction(this, it)
                    // The jobs are launched on diskCache and not awaited, so the activity finishes
                    // without waiting for them.
                    diskCache.launch { tryTask.run() }

                    if (it.isLiveUnit().not()) {
                        val loadTask = LoadSplashCreativeAction(this, it)
                        diskCache.launch { loadTask.run() }
                        networkClient.fetchConfigIfStale()
                    }
                }
            }
        }

        // CLOSE carries the default NO_FILL error code along with the current impressed flag.
        dispatchEvent(this@AdropSplashAdActivity, AdEventType.CLOSE, impressed = impressed)
        finish()
    }

    /**
     * Binds the image view and shows the cached creative, or finishes when there is none.
     */
    private fun loadAd() {
        try {
            this.imageView = findViewById(R.id.adrop_splash_ad_image)
        } catch (e: Exception) {
            finishAd()
        }
        adRequest?.restore()

        val txId = adRequest?.txId ?: ""
        val imageUrl = adRequest?.creative ?: ""

        // When adRequest is null, txId is "", so the first test already fails. With a txId but no
        // cached file on disk, exists() is not true and the ad is reported INVALID with NO_FILL.
        if (txId.isEmpty() || (adRequest != null && adRequest?.imageFileFor(imageUrl)?.exists() != true)) {
            dispatchEvent(this@AdropSplashAdActivity, AdEventType.INVALID)
            finishAd()
            return
        }

        timeoutTimer?.let {
            // The configured value is clamped to 500–3000 ms: 200 becomes 500, 5000 becomes 3000,
            // and 1200 is kept.
            var timeoutMillis = resources.getInteger(R.integer.adrop_splash_ad_max_timeout)

            if (timeoutMillis < 500) {
                timeoutMillis = 500
            } else if (timeoutMillis > 3000) {
                timeoutMillis = 3000
            }

            it.schedule(SplashTimeoutTask(this@AdropSplashAdActivity), timeoutMillis.toLong())
        }

        showImage(imageUrl)
    }

    private fun showImage(imageUrl: String) {
        // A null file is reported as INVALID with the default NO_FILL code.
        val imageFile = adRequest?.imageFileFor(imageUrl)

        if (imageFile == null) {
            dispatchEvent(
                this@AdropSplashAdActivity,
                AdEventType.INVALID
            )
            finishAd()
            return
        }

        try {
            // decodeStream returns null for data it cannot decode; the elvis turns that into an
            // IOException, so it takes the same path as a read failure.
            val bitmap = FileInputStream(imageFile).use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("cached creative does not decode")
            imageView.setImageBitmap(bitmap)

            // The image is hidden until animateIn runs on the posted message, which comes after
            // the view is attached and laid out.
            imageView.alpha = 0f
            imageView.post {
                animateIn(this@AdropSplashAdActivity)
            }

            // VALID is dispatched as soon as the bitmap is set, before the fade-in finishes.
            dispatchEvent(this@AdropSplashAdActivity, AdEventType.VALID)
        } catch (e: Exception) {
            dispatchEvent(
                this@AdropSplashAdActivity,
                AdEventType.INVALID,
                errorCode = AdropErrorCode.ERROR_CODE_INTERNAL
            )
            // Closed at once like the other failures, so no impression is recorded for the blank
            // screen.
            finishAd()
        }
    }

    internal fun postEvent(
        event: AdEventType,
        errorCode: AdropErrorCode?,
        impressed: Boolean?
    ) {
        val activity = this@AdropSplashAdActivity
        AdropManager.get().executor.execute {
            notifyCallback(activity, event, errorCode, impressed)
        }
    }

    companion object {
        /**
         * The defaults mean VALID and CLOSE also carry NO_FILL and impressed false unless a caller
         * overrides them.
         */
        private fun dispatchEvent(
            activity: AdropSplashAdActivity,
            event: AdEventType,
            errorCode: AdropErrorCode? = AdropErrorCode.ERROR_CODE_AD_NO_FILL,
            impressed: Boolean? = false
        ) {
            activity.postEvent(
                event,
                errorCode,
                impressed
            )
        }

        private fun notifyCallback(
            activity: AdropSplashAdActivity,
            event: AdEventType,
            errorCode: AdropErrorCode?,
            impressed: Boolean?
        ) {
            activity.resultCallback?.let {
                it(event, errorCode, impressed)
            }
        }

        /**
         * Fades the image in over 300 ms and sizes it to a 4:3 box. For density 2 and widthPixels
         * 1080: padding is 48, available width 984, cap 1040, so width 984 and height 738.
         */
        private fun animateIn(activity: AdropSplashAdActivity) {
            activity.imageView.animate()
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(PathInterpolator(0.76f, 0f, 0.24f, 1f))
                .start()

            val density = activity.resources.displayMetrics.density
            val screenWidth = activity.resources.displayMetrics.widthPixels
            val sidePadding = (24 * density).toInt()
            val imageWidth = screenWidth - sidePadding * 2
            val maxDefault = (520 * density).toInt()
            val calculatedWidth = Math.min(maxDefault, imageWidth)
            val height = calculatedWidth * 3 / 4

            val parentView =
                activity.findViewById<ViewGroup>(android.R.id.content)
            var buttonHeight: Int
            var screenHeight = activity.resources.displayMetrics.heightPixels

            try {
                // first() throws on an empty content view and the cast throws if the child is not
                // a RelativeLayout; both are caught, leaving screenHeight as the full screen
                // height.
                val relativeChildren =
                    parentView?.children?.first()
                for (childView in (relativeChildren as RelativeLayout).children) {
                    if (childView is ImageView) {
                        if (childView.id == activity.imageView.id) {
                            continue
                        }

                        buttonHeight = childView.layoutParams.height
                        val gap = (36 * density).toInt()
                        // The first ImageView other than the ad image limits the height. For
                        // heightPixels 2000, a child height of 200 and a gap of 72: (2000 - 200) /
                        // 2 - 72 = 828, so min(738, 828) keeps 738.
                        screenHeight = (screenHeight - buttonHeight) / 2 - gap
                        break
                    }
                }
            } catch (e: Exception) {
                // Keep the full screen height when the layout is not as expected.
            }

            val maxHeight = Math.min(height, screenHeight)

            // The box sits at the bottom and is centered horizontally; FIT_CENTER keeps the
            // bitmap's aspect ratio inside it.
            val layoutParams = RelativeLayout.LayoutParams(calculatedWidth, maxHeight)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

            activity.imageView.layoutParams = layoutParams
            activity.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            activity.imageView.requestLayout()
        }
    }
}
