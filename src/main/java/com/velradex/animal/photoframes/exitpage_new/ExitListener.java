/*
 * Two callbacks: one for a successful load, one for a failure.
 */
package com.velradex.animal.photoframes.exitpage_new;

public interface ExitListener {
    void onLoaded();
    void onFailed();
}
