package com.zalderex.track.mvp.info;

/**
 * One figure of the dashboard: its title in the report and its value.
 */
class InfoObjectModel {
    String title, value;

    InfoObjectModel(String title, String value) {
        this.title = title;
        this.value = value;
    }

    String getTitle() {
        return title;
    }

    String getValue() {
        return value;
    }
}
