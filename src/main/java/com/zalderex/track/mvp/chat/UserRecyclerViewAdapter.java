/*
 * Binds the user array to rows. Each element is a JSON object whose key is taken as the device
 * identifier and whose value under that key is the last message time. The display name comes from
 * settings stored in the "fn_settings" preferences under that identifier. Tapping a row opens
 * ChatViewActivity for that device.
 */
package com.zalderex.track.mvp.chat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.Application;
import com.zalderex.track.R;
import com.zalderex.track.model.FnSettingsModel;
import com.zalderex.track.mvp.chat_view.ChatViewActivity;
import com.zalderex.track.sharedPrefs.MainPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

class UserRecyclerViewAdapter extends RecyclerView.Adapter<UserListRecyclerViewHolder> {
    private ChatActivity activity;
    private JSONArray jsonArray;

    public UserRecyclerViewAdapter(ChatActivity activity, JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
    }

    @NonNull
    @Override
    public UserListRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserListRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_recylerview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserListRecyclerViewHolder holder, int position) {
        JSONObject jsonObject = jsonArray.optJSONObject(position);

        // The identifier is the first name reported by names(). For example, {"123":"10:05"} gives
        // imei "123" and lastMsgTime "10:05".
        final String imei = jsonObject.names().optString(0);
        String lastMsgTime = jsonObject.optString(imei);
        String data = new MainPrefs(Application.getApp(), "fn_settings").getData(imei);


        final String device_name = new FnSettingsModel(data).getName();

        holder.deviceNameTextView.setText(device_name);
        holder.lastMsgTimeTextView.setText(lastMsgTime);

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChatViewActivity.class);
                // The extras IMEI and DEVICE_NAME are the keys ChatViewActivity reads back in its
                // onCreate.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("IMEI", imei);
                intent.putExtra("DEVICE_NAME", device_name);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the array given at construction, so a new array needs a new adapter,
        // which is what ChatActivity creates.
        return jsonArray.length();
    }


}
