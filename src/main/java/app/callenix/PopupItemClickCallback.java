/*
 * Click callback bound to one creative, which it passes to the adapter's onClicked handler on each
 * call.
 */
package app.callenix;

import webview.VoidCallback;

public final class PopupItemClickCallback implements VoidCallback
{
	public final PopupPagerAdapter handler;
	public final PopupCreative item;

	public PopupItemClickCallback(PopupPagerAdapter handler, PopupCreative item)
	{
		this.handler = handler;
		this.item = item;
	}

	@Override
	public final void call()
	{
		handler.onClicked.invoke(item);
	}
}
