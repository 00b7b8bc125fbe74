/*
 * Listener contract with one show hook and one hide hook.
 */
package app.ui;

public interface Callback {
   void onHide();

   void onShow();
}
