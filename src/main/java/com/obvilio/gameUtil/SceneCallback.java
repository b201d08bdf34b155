/*
 * Listener for integer progress updates and a completion notification.
 */
package com.obvilio.gameUtil;

public interface SceneCallback {
   void onProgress(int progress);

   void onComplete();
}
