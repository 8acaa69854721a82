/*
 * Connects the view to the interactor: each load hands the interactor a new OnInfoDataLoad whose
 * four callbacks forward straight to the view.
 */
package com.zalderex.track.mvp.info;

import java.util.List;

@SuppressWarnings("ALL")
class InfoPresenter implements InfoMvpPresenter {

    private final InfoMvpView infoMvpView;
    private final InfoMvpInteractor infoMvpInteractor;

    public InfoPresenter(InfoMvpView infoMvpView, InfoMvpInteractor infoMvpInteractor) {
        this.infoMvpView = infoMvpView;
        this.infoMvpInteractor = infoMvpInteractor;
    }

    @Override
    public void loadData(int spinnerSelectedValue, String name, String imei) {
        // The task calls these from onPreExecute and onPostExecute, which here run on the main
        // thread, so the view can update its widgets directly.
        infoMvpInteractor.loadData(spinnerSelectedValue, name, imei, new OnInfoDataLoad() {
            @Override
            public void showProgress() {
                infoMvpView.showProgress();
            }

            @Override
            public void hideProgress() {
                infoMvpView.hideProgress();
            }

            @Override
            public void showData(List<InfoObjectModel> infoObjectModels) {
                infoMvpView.showData(infoObjectModels);
            }

            @Override
            public void showError(String error) {
                infoMvpView.showError(error);
            }
        });
    }
}
