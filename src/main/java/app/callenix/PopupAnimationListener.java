/*
 * When the popup's animation ends, calls the activity's scheduleImpression with 0 and then marks
 * the activity as entered. Start and repeat events are ignored.
 */
package app.callenix;

import android.view.animation.Animation;

import io.adrop.ads.calleNix.AdropCalleNixActivity;

public final class PopupAnimationListener implements Animation.AnimationListener
{
	public final AdropCalleNixActivity activity;

	public PopupAnimationListener(AdropCalleNixActivity activity)
	{
		this.activity = activity;
	}

	public final void onAnimationStart(Animation animation)
	{
	}

	public final void onAnimationEnd(Animation animation)
	{
		activity.scheduleImpression(0);
		activity.setEntered(true);
	}

	public final void onAnimationRepeat(Animation animation)
	{
	}
}
