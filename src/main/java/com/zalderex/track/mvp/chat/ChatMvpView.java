/*
 * View contract that receives the loaded users as a raw JSON array.
 */
package com.zalderex.track.mvp.chat;

import org.json.JSONArray;

interface ChatMvpView {
    void showUserList(JSONArray users);

}
