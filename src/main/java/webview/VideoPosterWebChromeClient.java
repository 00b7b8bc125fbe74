/*
 * Gives the WebView a blank ARGB_8888 bitmap, sized to the display width and height, to use as its
 * default video poster.
 */
package webview;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;

import app.ui.AppIdentity;

public final class VideoPosterWebChromeClient extends WebChromeClient
{
	public final Bitmap getDefaultVideoPoster()
	{
		return Bitmap.createBitmap((int) AppIdentity.displayWidth.getValue().doubleValue(),
				(int) AppIdentity.displayHeight.getValue().doubleValue(),
				Bitmap.Config.ARGB_8888);
	}
}
