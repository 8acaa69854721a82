/*
 * Callback giving a String result on success, or a String on error.
 */
package com.zalderex.track.callbacks;

public interface OnDataLoadedListener {

    void onSuccess(String result);
    void onError(String result);

}
