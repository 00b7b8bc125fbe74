/*
 * Downloads an ad image once per key and stores it as a PNG under the app's external pictures
 * directory, then calls the callback unless an exception was thrown. The file name comes from the
 * CRC32 of the key, so an existing file skips the whole download.
 */
package app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.CRC32
import kotlin.math.max
import kotlin.math.min

/**
 * AD 이미지를 파일 시스템에 저장함.
 */
internal class ImageCacheSaver(
  private val context: Context,
  private val key: String,
  private val callback: () -> Unit,
) {
  fun save() {
    // 외부 디렉토리 사용
    val saveDirectory = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
    if (!saveDirectory.exists()) {
      saveDirectory.mkdirs()
    }
    val crc32 = CRC32()
    crc32.update(key.toByteArray(Charsets.UTF_8))
    val saveFile = File(saveDirectory, "adrop_ad_${crc32.value}.png")
    if (saveFile.exists()) return
    var inputStream: InputStream? = null
    var fos: FileOutputStream? = null
    try {
      inputStream = ImageLoader.openStream(key)
      val options = BitmapFactory.Options().apply {
        // 디코딩 샘플 크기 계산
        inJustDecodeBounds = true
      }
      // The bounds-only pass consumes the stream, so it is closed and the image is opened again
      // for the real decode.
      BitmapFactory.decodeStream(inputStream, null, options)
      inputStream.close()
      // Takes the smaller of the two 1024-pixel ratios, at least 1; for example, 4000x2500 gives
      // min(3, 2) = 2.
      val scale = max(1, min(options.outWidth / 1024, options.outHeight / 1024))
      options.inJustDecodeBounds = false
      options.inSampleSize = scale
      inputStream = ImageLoader.openStream(key)
      val bitmap = BitmapFactory.decodeStream(inputStream, null, options)
      fos = FileOutputStream(saveFile)
      // A file that was not written in full is removed, so the existence check never takes it
      // for a cached image.
      if (bitmap?.compress(Bitmap.CompressFormat.PNG, 90, fos) != true) saveFile.delete()
      // Runs even when compress failed and the file was deleted; only a thrown exception skips it.
      callback()
    } catch (e: Exception) {
      // The file is deleted only when the output stream was opened, since only then was it created
      // here.
      if (fos != null) saveFile.delete()
    } finally {
      inputStream?.let {
        try {
          it.close()
        } catch (_: Exception) {
        }
      }
      fos?.let {
        try {
          it.close()
        } catch (_: Exception) {
        }
      }
    }
  }
}
