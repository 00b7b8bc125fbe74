package app.reward;

import androidx.media3.common.Player;

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity;

public final class RewardedPlaybackListener implements Player.Listener
{
	public final AdropRewardedAdActivity activity;

	public RewardedPlaybackListener(AdropRewardedAdActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onPlaybackStateChanged(int playbackState)
	{
		Player.Listener.super.onPlaybackStateChanged(playbackState);

		// The reward is granted only when playback reaches the end, then audio focus is released.
		if (playbackState == Player.STATE_ENDED)
		{
			activity.rewardEarned = true;
			activity.abandonAudioFocus();
		}
	}
}
