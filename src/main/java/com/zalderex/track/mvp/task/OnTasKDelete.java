/*
 * Callback fired on the UI thread once the server confirms a deletion.
 */
package com.zalderex.track.mvp.task;

interface OnTasKDelete {
    void success();
}
