package io.adrop.ads.nativeAd

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import callbacks.NativeAdImpressionTracker
import app.ads.AdropManager
import logging.Logger
import app.ui.ImageLoader
import app.ui.UrlLauncher

/**
 * A custom view for displaying native ads.
 *
 * @param context The context the view runs in.
 * @param attrs The attribute set for the view.
 */
class AdropNativeAdView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private val logger = Logger(AdropNativeAdView::class.java)

    private var iconView: View? = null
    private var headLineView: View? = null
    private var mediaView: AdropMediaView? = null
    private var advertiserView: View? = null
    private var callToActionView: View? = null
    private var iconClickListener: OnClickListener? = null
    private var headLineClickListener: OnClickListener? = null
    private var advertiserClickListener: OnClickListener? = null
    private var profileNameClickListener: OnClickListener? = null
    private var profileLogoClickListener: OnClickListener? = null
    private var profileNameView: View? = null
    private var profileLogoView: View? = null

    private var entireClick = false

    /**
     * Returns a boolean indicating whether the entire view of the ad
     * is used for handling ad clicks.
     *
     * @return true if the entire view of the ad is used for handling ad clicks,
     * false otherwise.
     */
    fun isEntireClick() = entireClick

    /**
     * Sets whether the entire view of the ad is used for handling ad clicks.
     *
     * @param entireClick true to handle clicks on the entire view of the ad.
     */
    fun setEntireClick(entireClick: Boolean) {
        this.entireClick = entireClick
    }

    /**
     * Sets the icon ImageView and its [iconClickListener].
     *
     * @param view The icon ImageView.
     * @param listener The OnClickListener for the icon ImageView.
     */
    fun setIconView(view: View, listener: OnClickListener? = null) {
        if (view is ImageView) {
            iconView = view
        } else {
            logger.error("$view cannot be cast to ImageView")
        }

        iconClickListener = listener
    }

    /**
     * Sets the [headLineView] for the ad's headline TextView.
     *
     * @param view The headline TextView.
     * @param listener The OnClickListener for the headline TextView.
     */
    fun setHeadLineView(view: View, listener: OnClickListener? = null) {
        if (view is TextView) {
            headLineView = view
        } else {
            logger.error("$view cannot be cast to TextView")
        }
        headLineClickListener = listener
    }

    /**
     * Checks that the given body view is a TextView; the view itself is not kept.
     *
     * @param view The body TextView.
     */
    fun setBodyView(view: View) {
        if (view !is TextView) {
            logger.error("$view cannot be cast to TextView")
        }
    }

    /**
     * Sets the media view.
     *
     * @param view The media view.
     */
    fun setMediaView(view: AdropMediaView) {
        this.mediaView = view
    }

    /**
     * Sets the [advertiserView].
     *
     * @param view The advertiser view.
     * @param listener (Optional) The click listener for the advertiser view.
     */
    fun setAdvertiserView(view: View, listener: OnClickListener? = null) {
        if (view is TextView) {
            advertiserView = view
        } else {
            logger.error("$view cannot be cast to TextView")
        }

        advertiserClickListener = listener
    }

    /**
     * Sets the call to action view.
     *
     * @param view The call to action view.
     */
    fun setCallToActionView(view: View) {
        if (view is TextView) {
            callToActionView = view
        } else {
            logger.error("$view cannot be cast to Button or TextView")
        }
    }

    /**
     * Sets the profile name view.
     *
     * @param view The profile name view.
     * @param listener (Optional) The click listener for the profile name view.
     */
    fun setProfileNameView(view: View, listener: OnClickListener? = null) {
        profileNameView = view

        profileNameClickListener = listener
    }

    /**
     * Sets the profile logo view.
     *
     * @param view The profile logo view.
     * @param listener (Optional) The click listener for the profile logo view.
     */
    fun setProfileLogoView(view: View, listener: OnClickListener? = null) {
        profileLogoView = view

        profileLogoClickListener = listener
    }

    /**
     * Sets the native ad to display in the view.
     *
     * @param ad The native ad to display.
     */
    fun setNativeAd(ad: AdropNativeAd) {
        // A destroyed ad is ignored entirely: no views are bound and no impression tracking
        // starts.
        if (ad.isDestroyed) return

        setIcon(ad)
        setHeadLine(ad)
        setMedia(ad)
        setAdvertiser(ad)
        setCallToAction(ad)
        setProfileLogo(ad)
        setProfileName(ad)
        // Impression tracking is registered for every bind; destroy stops it for this view.
        AdropManager.get().visibilityTracker.track(this, NativeAdImpressionTracker(this, ad))
        // With entire-click on, any tap on the whole view reports the click and opens the
        // destination URL.
        if (entireClick) {
            setOnClickListener {
                ad.loader.handleClick()
                UrlLauncher.openUrl(context, ad.getDestinationURL())
            }
        }
    }

    /**
     * Releases the resources used by the [AdropNativeAdView].
     *
     * This method should be called when the view is no longer needed and
     * should be removed from the view hierarchy.
     */
    fun destroy() {
        AdropManager.get().visibilityTracker.untrack(this)
        iconView = null
        headLineView = null
        mediaView = null
        advertiserView = null
        callToActionView = null
        iconClickListener = null
        headLineClickListener = null
        advertiserClickListener = null
        profileNameView = null
        profileLogoView = null
        profileNameClickListener = null
        profileLogoClickListener = null
    }

    /**
     * Sets the icon for the given [AdropNativeAd].
     * If the icon view is an ImageView, loads the icon image using the [ImageLoader].
     * Sets the onTouchListener for the icon view to handle user interactions with the icon,
     * and delegates the handling to the provided [iconClickListener].
     *
     * @param ad The [AdropNativeAd] to set the icon for.
     */
    private fun setIcon(ad: AdropNativeAd) {
        // Only an ImageView gets the icon image; the touch listener below is still attached to
        // whatever was stored.
        if (iconView is ImageView) {
            ImageLoader.load(iconView as ImageView, ad.getIcon(), false)
        }

        iconView?.setOnTouchListener { view, motionEvent ->
            handleTouch(view, motionEvent, ad, iconClickListener)
            // Returning true consumes the event, so the view's own click handling never runs.
            true
        }
    }

    /**
     * Sets the headline for the given [AdropNativeAd].
     * Sets the onTouchListener for the headline view to handle user interactions with the headline,
     * and delegates the handling to the provided [headLineClickListener].
     *
     * @param ad The [AdropNativeAd] to set the headline for.
     */
    private fun setHeadLine(ad: AdropNativeAd) {
        headLineView?.setOnTouchListener { view, motionEvent ->
            handleTouch(view, motionEvent, ad, headLineClickListener)
            true
        }
    }

    /**
     * Sets the media view for the given [AdropNativeAd]. If the ad is already destroyed,
     * the method returns immediately.
     * Removes the ad loader from the parent view and adds it to the media view.
     * Sets the preventClick property of the ad loader to the entire-click setting.
     *
     * @param ad The [AdropNativeAd] to set the media view for.
     */
    private fun setMedia(ad: AdropNativeAd) {
        if (ad.isDestroyed) return

        (ad.loader.parent as ViewGroup?)?.removeView(ad.loader)
        // Without a media view the loader is only detached and is not shown anywhere.
        mediaView?.apply {
            removeAllViews()
            addView(ad.loader)
        }
        // With entire-click on, the loader's own click handling is suppressed so a tap is not
        // reported twice.
        ad.loader.preventClick = entireClick
    }

    /**
     * Handles touch events on the advertiser view.
     * Calls the [handleTouch] method to handle touch events on the advertiser view.
     *
     * @param ad The [AdropNativeAd] object that contains information about the ad.
     */
    private fun setAdvertiser(ad: AdropNativeAd) {
        advertiserView?.setOnTouchListener { view, motionEvent ->
            handleTouch(view, motionEvent, ad, advertiserClickListener)
            true
        }
    }

    /**
     * Sets up touch handling for the call-to-action button.
     * Calls the [handleTouch] method to handle touch events on the button.
     *
     * @param ad The [AdropNativeAd] object that contains information about the ad.
     */
    private fun setCallToAction(ad: AdropNativeAd) {
        // No custom listener here, so a tap always opens the destination URL; the result of
        // handleTouch is returned, unlike the other views.
        callToActionView?.setOnTouchListener { view, motionEvent ->
            handleTouch(view, motionEvent, ad, null)
        }
    }

    /**
     * Sets the logo for the profile view.
     * If the profile logo view is an ImageView, loads the profile logo image using the [ImageLoader].
     * A click on the profile logo view opens the profile link, unless
     * [profileLogoClickListener] is set.
     *
     * @param ad The [AdropNativeAd] object that contains information about the ad.
     */
    private fun setProfileLogo(ad: AdropNativeAd) {
        if (profileLogoView is ImageView) {
            ImageLoader.load(profileLogoView as ImageView, ad.getProfile().displayLogo, false)
        }

        // A tap on the logo opens the profile link, not the destination URL, unless a listener is
        // set.
        profileLogoView?.setOnTouchListener { view, motionEvent ->
            val listener = profileLogoClickListener
            // Only a release inside the view's own bounds counts as a click; dragging out and
            // releasing does nothing.
            if (motionEvent.action == MotionEvent.ACTION_UP &&
                Rect(0, 0, view.right - view.left, view.bottom - view.top).contains(
                    motionEvent.x.toInt(), motionEvent.y.toInt()
                )
            ) {
                ad.loader.handleClick()

                if (listener == null) {
                    UrlLauncher.openUrl(context, ad.getProfile().link)
                } else {
                    listener.onClick(view)
                }
            }

            // Buttons are not consumed so they keep their pressed state and native click
            // behaviour.
            view !is Button
        }
    }

    /**
     * Sets up touch handling for the profile name view.
     * A click on the view opens the profile link, unless
     * [profileNameClickListener] is set.
     *
     * @param ad The [AdropNativeAd] object that contains information about the ad.
     */
    private fun setProfileName(ad: AdropNativeAd) {
        // Same rule as the logo: profile link by default, the custom listener replaces it when
        // set.
        profileNameView?.setOnTouchListener { view, motionEvent ->
            val listener = profileNameClickListener
            if (motionEvent.action == MotionEvent.ACTION_UP &&
                Rect(0, 0, view.right - view.left, view.bottom - view.top).contains(
                    motionEvent.x.toInt(), motionEvent.y.toInt()
                )
            ) {
                ad.loader.handleClick()

                if (listener == null) {
                    UrlLauncher.openUrl(context, ad.getProfile().link)
                } else {
                    listener.onClick(view)
                }
            }

            view !is Button
        }
    }

    /**
     * Handles touch events on the given view.
     * If the touch event is an action-up event and the touch point is within the bounds of the view,
     * reports the click to the ad's loader and opens the destination URL of the ad
     * using [UrlLauncher.openUrl].
     * If a listener is provided, calls its onClick method instead of opening the URL.
     *
     * @param view The view on which the touch event occurred.
     * @param motionEvent The motion event that occurred.
     * @param ad The [AdropNativeAd] object that contains information about the ad.
     * @param listener An optional listener to call instead of opening the destination URL.
     * @return false if the view is a Button, true otherwise.
     */
    private fun handleTouch(
        view: View,
        motionEvent: MotionEvent,
        ad: AdropNativeAd,
        listener: OnClickListener?,
    ): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            // The rectangle is in the view's local coordinates, matching the event's x and y; for
            // a 200 by 50 view, a release at (210, 10) is ignored.
            if (Rect(0, 0, view.right - view.left, view.bottom - view.top).contains(
                    motionEvent.x.toInt(), motionEvent.y.toInt()
                )
            ) {
                // The click is reported before either action, so it is counted whether a listener
                // is set or not.
                ad.loader.handleClick()

                if (listener == null) {
                    UrlLauncher.openUrl(context, ad.getDestinationURL())
                } else {
                    listener.onClick(view)
                }
            }
        }

        // Touches on non-Button views are always consumed, including down and move events.
        return view !is Button
    }
}
