/*
 * Timer task that clears the access point's isOpening flag when it fires; it runs on the Timer's
 * thread.
 */
package activity;

import io.adrop.ads.access.AdropAccessPoint;

import java.util.TimerTask;

public final class AccessPointResetTask extends TimerTask {
   public final AdropAccessPoint point;

   public AccessPointResetTask(AdropAccessPoint point) {
      super();
      this.point = point;
   }

   @Override
   public final void run() {
      this.point.isOpening = false;
   }
}
