package app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.LruCache
import android.widget.ImageView
import app.ads.AdropManager
import java.io.InputStream
import java.net.URL
import kotlin.math.min

/**
 * Loads images into views off the main thread, keeping decoded bitmaps in memory by URL
 * (ImageLoadTask), and stores ad images on disk for later launches (ImageCacheSaver).
 */
class ImageLoader {
    companion object {
        val cache = LruCache<String, Bitmap>(20)

        /**
         * A cached bitmap is shown at once; otherwise ImageLoadTask fetches it in the background.
         * An empty URL does nothing.
         */
        fun load(view: ImageView, url: String?, rounded: Boolean) {
            if (url.isNullOrEmpty()) return
            val cached = cache.get(url)
            if (cached != null) {
                view.setImageBitmap(cached)
                return
            }
            AdropManager.get().diskCache.launch { ImageLoadTask(view, url, rounded).run() }
        }

        /**
         * Saves the image to disk on the calling thread, then runs the callback.
         */
        fun download(context: Context, url: String, callback: () -> Unit) {
            ImageCacheSaver(context, url, callback).save()
        }

        fun openStream(url: String): InputStream = URL(url).openStream()

        fun toCircle(bitmap: Bitmap): Bitmap {
            val size = min(bitmap.width, bitmap.height)
            val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, (size - bitmap.width) / 2f, (size - bitmap.height) / 2f, paint)
            return output
        }

        fun showOnMainThread(view: ImageView, bitmap: Bitmap) {
            AdropManager.get().executor.execute { view.setImageBitmap(bitmap) }
        }
    }
}
