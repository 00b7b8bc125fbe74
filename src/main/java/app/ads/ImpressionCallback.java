/*
 * Adapts a NativeAdSlot to the ActionCallback interface: each onAction call is forwarded to the
 * slot's handleAction.
 */
package app.ads;

import callback.ActionCallback;

public final class ImpressionCallback implements ActionCallback {
    public final NativeAdSlot slot;

    public ImpressionCallback(final NativeAdSlot slot) {
        this.slot = slot;
    }

    @Override
    public final void onAction() {
        slot.handleAction();
    }
}
