// Stand-in for the chatkit library (not served by any registry here): the messages in order, each in
// the outgoing layout when its user is the sender, else in the incoming one.
package com.stfalcon.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder<MESSAGE>> {
    private static final int INCOMING = 1, OUTGOING = 2;
    private final String senderId;
    private final MessageHolders holders;
    private final List<MESSAGE> messages = new ArrayList<>();

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
    }

    public void addToEnd(List<MESSAGE> list, boolean reverse) {
        List<MESSAGE> added = new ArrayList<>(list);
        if (reverse) java.util.Collections.reverse(added);
        int start = messages.size();
        messages.addAll(added);
        notifyItemRangeInserted(start, added.size());
    }

    @Override
    public int getItemViewType(int position) {
        return senderId.equals(messages.get(position).getUser().getId()) ? OUTGOING : INCOMING;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public MessageHolders.BaseMessageViewHolder<MESSAGE> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        boolean outgoing = viewType == OUTGOING;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(outgoing ? holders.outgoingLayout : holders.incomingLayout, parent, false);
        try {
            Constructor<?> constructor = (outgoing ? holders.outgoingHolder : holders.incomingHolder)
                    .getDeclaredConstructor(View.class, Object.class);
            constructor.setAccessible(true);
            return (MessageHolders.BaseMessageViewHolder<MESSAGE>) constructor.newInstance(view, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolders.BaseMessageViewHolder<MESSAGE> holder, int position) {
        holder.onBind(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
