/*
 * Chatkit message model that showMessages fills through package-private setters. getId returns the
 * sender id, so every message from one side has the same id. getUser supplies the user whose id
 * the adapter compares with SENDER to pick the incoming or outgoing layout.
 */
package com.zalderex.track.mvp.chat_view;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.util.Date;

class Message implements IMessage {

    private String sender;
    private Date date;
    private String msg_m;
    private IUser user;

    @Override
    public String getId() {
        return sender;
    }

    @Override
    public String getText() {
        return msg_m;
    }

    public void setText(String msg_m) {
        this.msg_m = msg_m;
    }


    @Override
    public IUser getUser() {
        return user;
    }

    void setUser(User user) {
        this.user = user;
    }

    @Override
    public Date getCreatedAt() {
        return date;
    }

    void setCreatedAt(Date date) {
        this.date = date;
    }

    void setSenderId(String sender) {
        this.sender = sender;
    }
}
