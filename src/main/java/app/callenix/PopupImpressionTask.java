/*
 * Timer task that reports an impression for one creative while the activity is alive. It sends a
 * bundle with that creative's id to the activity's result receiver, but only if that creative is
 * the one currently visible. If the activity is finishing or destroyed, it cancels and clears the
 * shared timer instead.
 */
package app.callenix;

import android.os.Bundle;
import android.os.ResultReceiver;

import io.adrop.ads.calleNix.AdropCalleNixActivity;

import java.util.Timer;
import java.util.TimerTask;

public final class PopupImpressionTask extends TimerTask
{
	public final AdropCalleNixActivity activity;
	public final int index;

	public PopupImpressionTask(AdropCalleNixActivity activity, int index)
	{
		this.activity = activity;
		this.index = index;
	}

	@Override
	public final void run()
	{
		if (!activity.isFinishing() && !activity.isDestroyed())
		{
			// Positions wrap around the creative list, so with three creatives, position 7 maps to
			// index 1 and only the task for index 1 reports.
			if (activity.getFirstVisiblePosition() % activity.getCreatives().size() != index)
			{
				return;
			}

			final Bundle data = new Bundle();
			data.putInt("Adrop_popup_Ad_Action", 4000);
			data.putString("popup_ad_tx_id", activity.getCreatives().get(index).getId());

			ResultReceiver resultReceiver = activity.getResultReceiver();
			if (resultReceiver != null)
			{
				resultReceiver.send(1004, data);
			}

			return;
		}

		// Once the activity is finishing or destroyed, the shared impression timer is cancelled
		// and cleared, stopping all pending tasks.
		Timer timer = activity.getImpressionTimer();
		if (timer != null)
		{
			timer.cancel();
		}

		activity.setImpressionTimer(null);
	}
}
