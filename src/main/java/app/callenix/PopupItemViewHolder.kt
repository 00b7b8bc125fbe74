/*
 * Caches the item's FrameLayout, found once when the holder is made, which PopupPagerAdapter fills
 * with creative web views.
 */
package app.callenix

import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import io.adrop.ads.R

internal class PopupItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val container: FrameLayout = itemView.findViewById(R.id.adrop_popup_ad_item_container)
}
