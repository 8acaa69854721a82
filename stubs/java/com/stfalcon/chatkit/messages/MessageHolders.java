// Stand-in for the chatkit library (not served by any registry here): which holder class and layout
// show incoming and outgoing text messages.
package com.stfalcon.chatkit.messages;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

/**
 * Each setter overwrites the earlier holder and layout for its direction and returns this, so
 * calls chain.
 */
public class MessageHolders {
    Class<? extends BaseMessageViewHolder<? extends IMessage>> incomingHolder, outgoingHolder;
    int incomingLayout, outgoingLayout;

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        incomingHolder = holder;
        incomingLayout = layout;
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        outgoingHolder = holder;
        outgoingLayout = layout;
        return this;
    }

    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        protected final Object payload;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public abstract void onBind(MESSAGE message);
    }
}
