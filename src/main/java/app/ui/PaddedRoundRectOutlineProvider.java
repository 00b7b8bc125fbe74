/*
 * Outline provider that rounds a view's corners with a fixed radius. It stretches the outline one
 * radius below the view, so the bottom curves fall past the view's bottom edge.
 */
package app.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class PaddedRoundRectOutlineProvider extends ViewOutlineProvider {
   public final float radius;

   public PaddedRoundRectOutlineProvider(float radius) {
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
         // For a 200×100 view with radius 16.7, the rect is 0,0,200,116, because the int cast
         // drops the fraction. A null view gives zero size, and a null outline is left untouched.
         outline.setRoundRect(0, 0, width, height + (int)this.radius, this.radius);
      }
   }
}
