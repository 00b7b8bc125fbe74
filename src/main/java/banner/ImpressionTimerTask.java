/*
 * Timer task that records an impression on the banner's host view when there is one. It then stops
 * the banner's impression timer either way, even without a host.
 */
package banner;

import io.adrop.ads.banner.AdropBanner;

import java.util.TimerTask;

public final class ImpressionTimerTask extends TimerTask {
   public final AdropBanner banner;

   public ImpressionTimerTask(AdropBanner banner) {
      super();
      this.banner = banner;
   }

   @Override
   public final void run() {
      BannerAdView view = this.banner.getHost();
      if (view != null) {
         view.trackImpression();
      }

      this.banner.stopImpressionTimer();
   }
}
