/*
 * WebView client that sends each navigated URL to the URL launcher, notifies an optional listener
 * and keeps the WebView from loading the URL itself.
 */
package webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ads.AdropManager;

import app.ui.UrlLauncher;

public final class UrlInterceptWebViewClient extends WebViewClient
{
	public VoidCallback listener;

	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if (url != null)
		{
			UrlLauncher.INSTANCE.openUrl(AdropManager.Companion.get().getContext(), url);
		}

		if (listener != null)
		{
			listener.call();
		}

		// Returning true cancels loading inside the WebView, even when url is null and nothing was
		// launched.
		return true;
	}

	public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
	{
		// Null means the WebView loads each resource normally.
		return null;
	}

	public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
	{
		return null;
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
	}
}
