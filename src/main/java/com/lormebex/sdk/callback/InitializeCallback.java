/*
 * Callback that receives a single int result code through initComplete.
 */
package com.lormebex.sdk.callback;

public interface InitializeCallback {
    void initComplete(int code);
}
