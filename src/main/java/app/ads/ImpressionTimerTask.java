/*
 * Timer task that, when it fires, marks the native ad's slot as reported, queues at most one
 * ImpressionRequest on the shared AdropRuntime task queue, and then stops the view's impression
 * timer.
 */
package app.ads;

import core.AdropRuntime;

import io.adrop.ads.nativeAd.AdropNativeAd;
import io.adrop.ads.nativeAd.AdropNativeAdView;

import java.util.TimerTask;

public final class ImpressionTimerTask extends TimerTask {

    public final AdropNativeAd nativeAd;
    public final AdropNativeAdView adView;

    public ImpressionTimerTask(final AdropNativeAdView adView, final AdropNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        this.adView = adView;
    }

    @Override
    public final void run() {
        final var adSlot = nativeAd.b;

        // Report the impression only once per slot.
        if (!adSlot.impressionLogged) {
            // The flag is set before the metadata and slot id checks, so a slot lacking either is
            // marked but never retried.
            adSlot.impressionLogged = true;

            var adMetadata = adSlot.metadata;
            if (adMetadata != null) {
                var adropSlotId = adMetadata.slotId;
                if (adropSlotId != null) {
                    var runtime = AdropRuntime.Companion.getInstance();
                    runtime.getTaskQueue().enqueue(new ImpressionRequest(runtime, adSlot, adropSlotId, null));
                }
            }
        }

        // Reached on every run, whether or not a request was queued.
        adView.stopImpressionTimer();
    }
}
