/*
 * Timer task that ends the splash ad by calling the activity's finishAd when the timer fires.
 */
package app.splash;

import io.adrop.ads.splash.AdropSplashAdActivity;

import java.util.TimerTask;

public final class SplashTimeoutTask extends TimerTask
{
	public final AdropSplashAdActivity activity;

	public SplashTimeoutTask(AdropSplashAdActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.finishAd();
	}
}
