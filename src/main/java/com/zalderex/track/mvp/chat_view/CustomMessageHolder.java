/*
 * Row holder used for both incoming and outgoing text messages, registered in showMessages with
 * two different layouts; both layouts must contain the messageText and messageTime views. Binding
 * writes the message text and formats the creation date with SimpleDateFormat's default pattern
 * for the locale.
 */
package com.zalderex.track.mvp.chat_view;

import android.view.View;
import android.widget.TextView;

import com.zalderex.track.R;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.text.SimpleDateFormat;

class CustomMessageHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    TextView messageTextView;
    TextView timeTextView;

    public CustomMessageHolder(View itemView, Object payload) {
        super(itemView, payload);
        messageTextView = itemView.findViewById(R.id.messageText);
        timeTextView = itemView.findViewById(R.id.messageTime);
    }

    @Override
    public void onBind(Message message) {
        messageTextView.setText(message.getText());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        timeTextView.setText(simpleDateFormat.format(message.getCreatedAt()));
    }
}
