/*
 * Timer task that stops the splash view's close timer, then closes the view with reason CLOSE
 * unless e is true.
 */
package app.splash;

import io.adrop.ads.splash.AdropSplashAdView;

import event.AdCloseReason;

import java.util.TimerTask;

public final class CloseTimerTask extends TimerTask {

    public final AdropSplashAdView splashView;

    public CloseTimerTask(AdropSplashAdView splashView) {
        this.splashView = splashView;
    }

    @Override
    public final void run() {
        // Stopped before the check, so the timer ends even when the close is skipped.
        splashView.stopCloseTimer();
        if (splashView.e) {
            return;
        }

        splashView.a(AdCloseReason.CLOSE, null);
    }
}
