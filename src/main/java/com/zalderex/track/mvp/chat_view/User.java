package com.zalderex.track.mvp.chat_view;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * The writer of a chat message: "SENDER" for this side, else the device name.
 */
class User implements IUser {
    private String id, name;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
