/*
 * Callback pair reporting whether a command was sent or failed, with neither carrying any data.
 */
package com.zalderex.track.callbacks;

public interface OnCommandSentListener {

    void onCommandSent();

    void onCommandFailed();
}
