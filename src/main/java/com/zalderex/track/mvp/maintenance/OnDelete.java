/*
 * Callback run on the main thread only after the server confirms a delete.
 */
package com.zalderex.track.mvp.maintenance;

interface OnDelete {
    void success();
}
