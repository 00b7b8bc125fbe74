package banner;

import webview.VoidCallback;

/**
 * Forwards a VoidCallback invocation to the banner host's handleClick.
 */
public final class HostListener implements VoidCallback {
   public final BannerAdView host;

   public HostListener(BannerAdView host) {
      this.host = host;
   }

   @Override
   public final void call() {
      this.host.handleClick();
   }
}
