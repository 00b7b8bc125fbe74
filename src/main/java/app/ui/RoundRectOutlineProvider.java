/*
 * Outline provider that gives a view a rounded rectangle covering its full width and height with a
 * fixed corner radius. A null view yields a zero-size rect, and a null outline is not touched.
 */
package app.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundRectOutlineProvider extends ViewOutlineProvider {
   public final float radius;

   public RoundRectOutlineProvider(float radius) {
      super();
      this.radius = radius;
   }

   @Override
   public final void getOutline(View view, Outline outline) {
      int height = 0;
      int width;
      if (view != null) {
         width = view.getWidth();
      } else {
         width = 0;
      }

      if (view != null) {
         height = view.getHeight();
      }

      if (outline != null) {
         outline.setRoundRect(0, 0, width, height, this.radius);
      }
   }
}
