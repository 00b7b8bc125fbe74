package app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.widget.ImageView

/**
 * 이미지 로드 작업
 */
class ImageLoadTask(
  private val target: ImageView,
  private val url: String,
  private val rounded: Boolean
) {

  fun run() {
    try {
      // 지정한 크기 또는 디스플레이 크기로 처리
      val metrics = target.context.resources.displayMetrics
      // Negative sizes are MATCH_PARENT or WRAP_CONTENT, so the display size is used instead.
      val targetWidth =
        if (target.layoutParams.width < 0) metrics.widthPixels else target.layoutParams.width
      val targetHeight =
        if (target.layoutParams.height < 0) metrics.heightPixels else target.layoutParams.height

      var bitmap: Bitmap? = null

      var inputStream = ImageLoader.openStream(url)
      val options = BitmapFactory.Options().apply {
        // 디코딩 샘플 크기 계산
        inJustDecodeBounds = true
      }
      BitmapFactory.decodeStream(inputStream, null, options)
      inputStream.close()
      val height: Int = options.outHeight
      val width: Int = options.outWidth
      var inSampleSize = 1
      if (height > targetHeight || width > targetWidth) {
        val halfHeight: Int = height / 2
        val halfWidth: Int = width / 2
        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
        while (halfHeight / inSampleSize >= targetHeight && halfWidth / inSampleSize >= targetWidth) {
          inSampleSize *= 2
        }
      }
      options.inSampleSize = inSampleSize
      options.inJustDecodeBounds = false

      // Decoding bounds consumed the first stream, so it is opened again.
      inputStream = ImageLoader.openStream(url)
      bitmap = BitmapFactory.decodeStream(inputStream, null, options)
      inputStream.close()

      // 라운드 처리
      if (bitmap != null) {
        if (rounded) {
          // Android 12 이상은 처리하지 않는다.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            bitmap = ImageLoader.toCircle(bitmap)
          }
        }
        // The cache holds the rounded bitmap when rounding applied, so later hits reuse it.
        ImageLoader.cache.put(url, bitmap)
        ImageLoader.showOnMainThread(target, bitmap)
      }
    } catch (e: Exception) {
      // ignore
    }
  }
}
