/*
 * Callback delivering a parsed Jsoup Document on success, or an error String.
 */
package com.zalderex.track.callbacks;

import org.jsoup.nodes.Document;

public interface OnDataFuelLoaded {

    void onSuccess(Document document);
    void onError(String result);

}
