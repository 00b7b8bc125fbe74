/*
 * No-argument callback used to signal clicks and navigation events.
 */
package webview;

public interface VoidCallback
{
	public void call();
}
