/*
 * Shows the conversation with one device, named by the IMEI and DEVICE_NAME extras. Messages load
 * once in onCreate and then every two seconds while the activity is resumed: a Handler runnable
 * reloads and reposts itself, onResume starts it and onPause removes it. Each load passes a JSON
 * object through the presenter to showMessages, which rebuilds the whole adapter. Sending shows a
 * progress bar, and a completed send triggers reloadMessages.
 */
package com.zalderex.track.mvp.chat_view;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.zalderex.track.R;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatViewActivity extends AppCompatActivity implements ChatViewMvpView {

    private static final String TAG = "ChatViewActivity";
    /**
     * Sender id for the local side. Chatkit's adapter compares each message's user id with this
     * value to choose between the outgoing and incoming layouts.
     */
    private static final String SENDER = "SENDER";
    private MessageInput messageInput;
    private MessagesList messagesList;
    private ProgressBar progressBar;

    private String imei;
    private String device_name;
    private ChatViewMvpPresenter chatViewMvpPresenter;
    private Handler handler;
    private Runnable messageRefreshRunnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chatViewMvpPresenter = new ChatViewPresenter(this, new ChatViewInteractor());

        setContentView(R.layout.activity_chat_view);
        messagesList = findViewById(R.id.messagesList);
        messageInput = findViewById(R.id.input);
        progressBar = findViewById(R.id.progress_bar);

        imei = getIntent().getStringExtra("IMEI");
        device_name = getIntent().getStringExtra("DEVICE_NAME");

        setTitle(device_name);



        chatViewMvpPresenter.loadMessages(imei);

        messageInput.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                progressBar.setVisibility(View.VISIBLE);
                chatViewMvpPresenter.sendMessage(input, imei);
                // Returning true tells MessageInput to clear its field after the submit.
                return true;
            }
        });


        handler = new Handler();
        messageRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                chatViewMvpPresenter.loadMessages(imei);
                // The runnable reposts itself, so it repeats every 2000 ms until removeCallbacks
                // in onPause breaks the chain.
                handler.postDelayed(messageRefreshRunnable, 2000);
            }
        };
    }


    @Override
    protected void onResume() {
        super.onResume();
        // post rather than postDelayed loads at once on resume and then starts the repeating
        // cycle.
        handler.post(messageRefreshRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(messageRefreshRunnable);
    }

    @Override
    public void showMessages(JSONObject jsonObject) {
        Log.d(TAG, "showMessages() called with: jsonObject = [" + jsonObject.names().length() + "]");

        MessageHolders holders = new MessageHolders();
        holders.setIncomingTextConfig(CustomMessageHolder.class, R.layout.custom_income_msg_layout);
        holders.setOutcomingTextConfig(CustomMessageHolder.class, R.layout.custom_out_msg_layout);


        // A fresh adapter on every load replaces the list instead of merging into it, so messages
        // from earlier polls never pile up. The null image loader means no avatars are loaded.
        MessagesListAdapter<Message> messagesListAdapter = new MessagesListAdapter<>(SENDER, holders, null);

        List<Message> messageList = new ArrayList<>();

        // Each key names one message, whose value holds "dt" for the date, "m" for the text and
        // "s" for the sender flag.
        JSONArray messageIDArray = jsonObject.names();

        for (int i = 0; i < messageIDArray.length(); ++i) {
            Message message = new Message();
            User user = new User();
            JSONObject messageObject = jsonObject.optJSONObject(messageIDArray.optString(i));
            String message_date = messageObject.optString("dt");
            String message_text = messageObject.optString("m");
            String message_sent_by = messageObject.optString("s");

            // The flag "S" files a message under SENDER so it gets the outgoing layout. Any other
            // value attributes the message to the device name.
            if (message_sent_by.equals("S")) {
                message.setSenderId(SENDER);
                user.setId(SENDER);
                user.setName(SENDER);
            } else {
                message.setSenderId(device_name);
                user.setId(device_name);
                user.setName(device_name);
            }


            message.setText(message_text);
            // Dates are parsed with the pattern yyyy-MM-dd HH:mm:ss in the default time zone. If
            // parsing fails, the stack trace is printed and createdAt is left unset.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            try {
                message.setCreatedAt(simpleDateFormat.parse(message_date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            message.setUser(user);
            messageList.add(message);
        }
        // Passing false adds the list in the order built above, which is the key order from
        // names().
        messagesListAdapter.addToEnd(messageList, false);

        messagesList.setAdapter(messagesListAdapter);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void reloadMessages() {
        // Called after a completed send, so the new message appears without waiting for the next
        // two-second poll.
        chatViewMvpPresenter.loadMessages(imei);
    }
}
