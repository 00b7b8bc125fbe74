/*
 * Holds the saved state of one splash ad unit. restore reads the unit id, transaction id and
 * creative from a private preferences file, and imageFileFor maps an image URL to a file under the
 * app's external pictures folder. Each guard method queues a ClearSplashStateAction on the
 * manager's disk cache when its condition holds, so the saved state is cleared in the background
 * while the caller gets a flag back.
 */
package app.splash

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import app.ads.AdropManager
import io.adrop.ads.Adrop
import java.io.File
import java.util.zip.CRC32

class SplashAdRequest(
    val context: Context,
    val unitId: String,
) {
    /**
     * restore sets this to the part of the saved transaction id after its last ':' and then after
     * its first '_'. It stays empty when no '_' follows.
     */
    var creativeId: String = ""
    var txId: String = ""
    var creative: String = ""
    /**
     * The impression timer sets this once, so an impression is reported at most once per request.
     */
    var impressionRecorded = false

    companion object {
        /** 캐시된 스플래시 이미지 파일을 삭제한다. */
        fun deleteCachedImages(request: SplashAdRequest) {
            try {
                val storageDir = request.context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES
                )
                val imagesDir = File(storageDir, "images")
                if (!imagesDir.isDirectory) return
                val files = imagesDir.listFiles()
                if (files != null) {
                    for (file in files) file.delete()
                }
            } catch (_: Exception) {
                // no-op
            }
        }
    }

    fun restore() {
        val savedUnitId = prefs().getString("adrop_splash_ad_unit_id", "") ?: ""
        // A state saved for a different unit is never reused. It is queued for clearing, and the
        // fields keep their defaults.
        if (savedUnitId != unitId) {
            AdropManager.get().diskCache.launch { ClearSplashStateAction(this).run() }
            return
        }
        // 마지막 ':' 뒤 문자열에서 첫 '_' 이후 부분을 creativeId 로 사용한다
        val rawTxId = prefs().getString("adrop_splash_ad_tx_id", "") ?: ""
        txId = rawTxId
        // For example, "a:b_c_d" becomes "b_c_d" after the last ':' and then "c_d".
        creativeId = rawTxId.substringAfterLast(":").substringAfter("_", "")
        creative = prefs().getString("adrop_splash_ad_creative", "") ?: ""
    }

    fun imageFileFor(url: String): File? {
        try {
            val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val imagesDir = File(storageDir, "images")
            if (!imagesDir.exists()) imagesDir.mkdirs()
            val crc = CRC32()
            crc.update(url.toByteArray())
            // The CRC32 of the URL bytes names the file, so the same URL always maps to the same
            // path and a cached image can be found again.
            return File(imagesDir, "adrop_ad_${crc.value}.png")
        } catch (_: Exception) {
            return null
        }
    }

    fun prefs(): SharedPreferences {
        return context.getSharedPreferences("io.adrop.ads.splash_ad", Context.MODE_PRIVATE)
    }

    /**
     * Returns true only when the manager is disabled, after queuing the state for clearing.
     * Otherwise it returns false and posts nothing.
     */
    fun isDisabled(): Boolean {
        val manager = AdropManager.get()
        if (!manager.enabled) {
            manager.diskCache.launch { ClearSplashStateAction(this).run() }
            return true
        }
        return false
    }

    fun isLiveUnit(): Boolean {
        val isLive = Adrop.isProduction &&
            !AdropManager.get().networkClient.active &&
            !unitId.contains("PUBLIC_TEST_UNIT_ID")
        if (isLive) {
            AdropManager.get().diskCache.launch { ClearSplashStateAction(this).run() }
        }
        return isLive
    }

    fun isUnitIdEmpty(): Boolean {
        val isEmpty = unitId.isEmpty()
        if (isEmpty) {
            AdropManager.get().diskCache.launch { ClearSplashStateAction(this).run() }
        }
        return isEmpty
    }
}
