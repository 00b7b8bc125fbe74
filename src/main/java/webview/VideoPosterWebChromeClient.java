package webview;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;

import app.ui.DeviceSettings;

public final class VideoPosterWebChromeClient extends WebChromeClient
{
	/**
	 * Supplies a display-sized ARGB_8888 poster; the size values are truncated to whole pixels.
	 */
	public final Bitmap getDefaultVideoPoster()
	{
		return Bitmap.createBitmap((int) DeviceSettings.displayWidth.getValue().doubleValue(),
				(int) DeviceSettings.displayHeight.getValue().doubleValue(),
				Bitmap.Config.ARGB_8888);
	}
}
