/*
 * Shows the popup's bottom bar with a close button and a hide-for-today button. It inflates its
 * layout, wires each button to the handler passed in, and lets callers recolor the buttons and the
 * background.
 */
package app.callenix

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import io.adrop.ads.R

/**
 * Popup 광고 하단 광고 닫기 기능 처리
 */
internal class CalleNixSnoozeView @JvmOverloads constructor(
    context: Context,
    closeHandler: () -> Unit,
    neverShowAgainTodayHandler: () -> Unit
) : LinearLayout(
    context
) {
    private val closeButton: TextView
    private val hideForTodayButton: TextView
    private fun onCloseClicked(closeHandler: () -> Unit, view: View) {
        closeHandler.invoke()
    }

    private fun onNeverShowAgainClicked(neverShowAgainTodayHandler: () -> Unit, view: View) {
        neverShowAgainTodayHandler.invoke()
    }

    /**
     * A color of 0 counts as not set and keeps the layout's color, so fully transparent cannot be
     * applied through these setters.
     */
    fun setCloseTextColor(color: Int) {
        if (color == 0) {
            return
        }
        closeButton.setTextColor(color)
    }

    fun setHideForTodayTextColor(color: Int) {
        if (color == 0) {
            return
        }
        hideForTodayButton.setTextColor(color)
    }

    fun setSnoozeBg(color: Int) {
        if (color == 0) {
            return
        }
        // Looks the container up by id on each call; it can be found only because init has already
        // inflated the layout.
        val snooze = findViewById<ViewGroup>(R.id.adrop_popup_ad_snooze)
        snooze.setBackgroundColor(color)
    }

    init {
        // Inflated without attaching, so the layout's root is added as this LinearLayout's child;
        // the buttons are found inside it, so this must run first.
        addView(
            LayoutInflater.from(context)
                .inflate(R.layout.layout_adrop_popup_ad_snooze, this, false)
        )
        closeButton = findViewById(R.id.adrop_popup_ad_close)
        closeButton.setOnClickListener { view: View -> onCloseClicked(closeHandler, view) }
        hideForTodayButton = findViewById(R.id.adrop_popup_ad_not_again_today)
        hideForTodayButton.setOnClickListener {
            view: View ->
            onNeverShowAgainClicked(neverShowAgainTodayHandler, view)
        }
    }
}
