package com.zalderex.track.callbacks;

import java.util.Map;

import org.json.JSONObject;

/**
 * General callback which is is used for many operations
 */
public interface OnAsyncTaskFinishedListener {

    /**
     * All five overloads are abstract, so every implementer must define each one.
     */
    void onSuccess();

    void onSuccess(String result, Map<String, String> actions);

    void onSuccess(JSONObject result);

    void onError(int result);

    void onError(String message);

}
