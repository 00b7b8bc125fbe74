/*
 * Timer task that animates the access point's inner layout from its current measured width down to
 * a fixed width over 700 ms. The animator is built on the timer thread, and every frame rewrites
 * the layout's width param. Only the start call is posted to the shared executor.
 */
package activity

import android.animation.ValueAnimator
import android.widget.LinearLayout
import android.view.animation.PathInterpolator

import io.adrop.ads.R
import io.adrop.ads.access.AdropAccessPoint

import java.util.TimerTask

import app.ads.AdropManager

class AccessPointResizeTask(private val accessPoint: AdropAccessPoint) : TimerTask() {
    override fun run() {
        val linearLayout = accessPoint.findViewById<LinearLayout>(R.id.adrop_access_point)
        val measuredWidth = linearLayout.measuredWidth
        val displayMetrics = accessPoint.context.resources.displayMetrics
        // Shrink the access point to 40dp
        val animator = ValueAnimator.ofInt(measuredWidth, (40.0f * displayMetrics.density).toInt())
        animator.duration = 700L
        // Control points (0,1) and (0.5,1) make the width drop fast at first and settle gently at
        // the end.
        animator.interpolator = PathInterpolator(0.0f, 1.0f, 0.5f, 1.0f)
        animator.addUpdateListener { valueAnimator -> updateWidth(linearLayout, valueAnimator) }
        AdropManager.get().executor.execute { startAnimator(animator) }
    }

    companion object {
        private fun updateWidth(linearLayout: LinearLayout, valueAnimator: ValueAnimator) {
            val width = valueAnimator.animatedValue as Int
            val layoutParams = linearLayout.layoutParams
            layoutParams.width = width
            // Assigning the params back, not just mutating them, makes the layout request a new
            // pass at the new width.
            linearLayout.layoutParams = layoutParams
        }

        private fun startAnimator(valueAnimator: ValueAnimator) {
            valueAnimator.start()
        }
    }
}
