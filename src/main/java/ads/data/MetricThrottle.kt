/*
 * Sends a metric event at most once per 2000 ms for each key and prop pair. The pair is keyed by
 * its CRC32 in the shared AdropMetrics.lastSentTimes map.
 */
package ads.data

import app.ads.AdropManager
import io.adrop.ads.metrics.AdropMetrics
import java.util.zip.CRC32

class MetricThrottle(
    private val key: String,
    private val prop: String,
) {
    suspend fun throttle() {
        // CRC
        val crc = CRC32()
        (this.key + this.prop).toByteArray().apply {
            crc.update(this)
        }
        val crcValue = crc.value

        val now = System.currentTimeMillis()
        val lastSent: Long = AdropMetrics.lastSentTimes[crcValue] ?: 0

        // 2초 이내에 발생한 중복 메시지 무시
        if (now - lastSent > 2000L) {
            // Example: a pair sent at 10000 and retried at 11500 has a gap of 1500, so the retry
            // is dropped.
            AdropMetrics.lastSentTimes[crcValue] = now
            AdropManager.get().api.submitEvent(
                this.key,
                this.prop
            )
        }
    }
}
