/*
 * Lazily creates the one shared AdManager held in AdManager.instance, using a check, a lock on
 * this provider, and a second check.
 */
package app.ads;

public final class SingletonProvider {
   public final AdManager getManager() {
      AdManager manager = AdManager.instance;
      if (manager == null) {
         Object lock = this;
         synchronized (lock) {
            // Re-read under the lock, because another thread may have set the instance after the
            // first check.
            manager = AdManager.instance;
            if (manager == null) {
               manager = new AdManager();
               AdManager.instance = manager;
            }
         }
      }

      return manager;
   }
}
