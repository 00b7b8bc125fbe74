/*
 * Contract to attach a WebViewClient, detach it, and reload.
 */
package webview.listener;

import android.webkit.WebViewClient;

public interface WebViewListener
{
	void attachClient(WebViewClient client);

	void detach();

	void reload();
}
