/*
 * Shows the list of chat users. On every resume the activity asks the presenter to load users, the
 * presenter passes the request to an interactor, and the resulting JSON array comes back through
 * showUserList. An empty array shows the placeholder text view. Otherwise a new adapter replaces
 * the list's contents.
 */
package com.zalderex.track.mvp.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONArray;

public class ChatActivity extends AppCompatActivity implements ChatMvpView {
    RecyclerView usersRecyclerView;


    ChatMvpPresenter chatMvpPresenter;

    private ChatActivity activity;

    @Override
    protected void attachBaseContext(Context context) {
        // Wrapping the base context with ViewPump lets its interceptors act on the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        chatMvpPresenter = new ChatPresenter(this, new ChatInteractor());

        setContentView(R.layout.activity_chat);
        setTitle("Chat");
        usersRecyclerView = findViewById(R.id.userListRecyclerView);
        usersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the activity returns
        // to the foreground.
        chatMvpPresenter.loadUsers();
    }

    @Override
    public void showUserList(JSONArray userArray) {
        if (userArray.length() == 0) {
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
        } else {
            usersRecyclerView.setAdapter(new UserRecyclerViewAdapter(activity, userArray));
            findViewById(R.id.textView).setVisibility(View.GONE);
        }

    }
}
