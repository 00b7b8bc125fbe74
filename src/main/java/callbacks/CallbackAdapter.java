/*
 * Adapts the no-argument callback to a view by forwarding each call to handleClick.
 */
package callbacks;

import webview.VoidCallback;

public final class CallbackAdapter implements VoidCallback
{
	public final NativeAdView target;

	public CallbackAdapter(NativeAdView target)
	{
		this.target = target;
	}

	@Override
	public final void call()
	{
		target.handleClick();
	}
}
