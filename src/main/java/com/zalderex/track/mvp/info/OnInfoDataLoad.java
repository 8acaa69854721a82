/*
 * Callbacks FetchAndParseInfo uses to report progress, the parsed rows and failure.
 */
package com.zalderex.track.mvp.info;

import java.util.List;

@SuppressWarnings("ALL")
interface OnInfoDataLoad {
    void showProgress();

    void hideProgress();

    void showData(List<InfoObjectModel> infoObjectModels);

    void showError(String error);

}
