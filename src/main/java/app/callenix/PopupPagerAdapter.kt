/*
 * Binds each popup page to the web view cached for its creative. On each bind, the holder's
 * container is emptied, the cached view is detached from any earlier parent and added, and a
 * URL-intercepting client routes clicks to PopupItemClickCallback with the adapter and item.
 */
package app.callenix

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import webview.AdCache
import webview.UrlInterceptWebViewClient

import io.adrop.ads.R

/**
 * Adapter that shows the cached web view of each popup creative, wrapping
 * positions around the item list.
 */
internal class PopupPagerAdapter(
    private val items: ArrayList<PopupCreative>,
    @JvmField val onClicked: (PopupCreative) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_adrop_popup_ad, parent, false)
        return PopupItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as PopupItemViewHolder
        // Modulo keeps the index in range; an empty list gives getItemCount 0, so no bind happens.
        val item = items[position % items.size]
        // Holders are recycled, so the web view and click listener from a previous bind are
        // cleared first.
        itemHolder.container.removeAllViews()
        itemHolder.container.setOnClickListener(null)

        val webView = AdCache.getWebView(item.id)
        // If the cache has no view for this id, the page stays empty.
        if (webView != null) {
            // Move the cached web view into this container.
            (webView.parent as? ViewGroup)?.removeView(webView)
            // A View can have only one parent, so addView would throw if the old parent were not
            // cleared first.
            itemHolder.container.addView(webView)
            // A fresh client per bind ties the listener to this item, so clicks report the
            // creative now shown.
            webView.webViewClient = UrlInterceptWebViewClient().apply {
                listener = PopupItemClickCallback(this@PopupPagerAdapter, item)
            }
        }
    }
}
