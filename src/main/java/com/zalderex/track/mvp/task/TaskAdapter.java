/*
 * Binds a JSON array of tasks to list rows, one row per element. Each element is an object whose
 * "id" names the task and whose "cell" array holds its fields by position. Tapping a row opens the
 * details screen with those fields as extras. The delete icon asks for confirmation before passing
 * the id to the presenter, whose success path makes the activity reload the list.
 */
package com.zalderex.track.mvp.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;
import com.zalderex.track.helpers.Helper;
import com.zalderex.track.mvp.task_details.TaskDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

class TaskAdapter extends RecyclerView.Adapter<TaskAdapterViewHolder> {

    private final Activity activity;
    /**
     * Read only; a fresh load builds a new adapter rather than changing this array.
     */
    private final JSONArray jsonArray;
    private TaskMvpPresenter taskMvpPresenter;

    public TaskAdapter(Activity activity, JSONArray jsonArray, TaskMvpPresenter taskMvpPresenter) {
        this.activity = activity;
        this.jsonArray = jsonArray;
        this.taskMvpPresenter = taskMvpPresenter;
    }

    @NonNull
    @Override
    public TaskAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_recyclerview_item, parent, false);

        return new TaskAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskAdapterViewHolder holder, int position) {

        // Each element must be a JSON object; its "cell" order is time, name, object name, start
        // address, end address, priority, status.
        JSONObject taskObject = jsonArray.optJSONObject(position);
        final String task_id = taskObject.optString("id");
        JSONArray task_array = taskObject.optJSONArray("cell");
        // A task without a cell array is bound empty, so a recycled row shows nothing of another
        // task.
        if (task_array == null) task_array = new JSONArray();

        if (task_array != null) {
            // optString yields an empty string for a missing index, so a short cell array leaves
            // later fields blank rather than throwing.
            final String task_time = task_array.optString(0);
            final String task_name = task_array.optString(1);
            final String task_object_name = task_array.optString(2);
            final String task_start_address = task_array.optString(3);
            final String task_end_address = task_array.optString(4);
            final String task_priority = task_array.optString(5);
            final String task_status = task_array.optString(6);

            holder.task_nameTextView.setText(task_name);
            holder.task_objectTextView.setText(String.format("Object : %s", task_object_name));
            holder.task_timeTextView.setText(task_time);
            holder.task_start_addressTextView.setText(task_start_address);
            holder.task_end_addressTextView.setText(task_end_address);
            // Status and priority are shown upper-cased behind a hash, so a status of "done" reads
            // "#DONE".
            holder.task_statusTextView.setText(String.format("#%s", task_status.toUpperCase()));
            holder.task_priorityTextView.setText(String.format("#%s", task_priority.toUpperCase()));

            // Helper.getTaskColor must return a string Color.parseColor accepts, such as
            // "#FF0000", or binding throws IllegalArgumentException.
            String task_status_color = Helper.getTaskColor(task_status);
            holder.task_statusTextView.setTextColor(Color.parseColor(task_status_color));

            // SRC_IN keeps the background drawable's shape and fills it with the status color.
            holder.taskStatusBarView.getBackground().setColorFilter(new PorterDuffColorFilter(Color.parseColor(task_status_color), PorterDuff.Mode.SRC_IN));

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras carry the id and every shown field except the time, under these
                    // keys.
                    Intent intent = new Intent(activity, TaskDetailsActivity.class);
                    intent.putExtra("TASK_ID", task_id);
                    intent.putExtra("TASK_NAME", task_name);
                    intent.putExtra("TASK_STATUS", task_status);
                    intent.putExtra("TASK_PRIORITY", task_priority);
                    intent.putExtra("START_ADDRESS", task_start_address);
                    intent.putExtra("END_ADDRESS", task_end_address);
                    intent.putExtra("OBJECT_NAME", task_object_name);
                    activity.startActivity(intent);


                }
            });

            holder.delete_task_ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setMessage("Are you sure you want to delete ?");
                    // The button labelled "No" is the positive button and only closes the dialog.
                    alertDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The negative button, labelled "Yes", sends the delete; the row stays until
                    // the server answers "OK" and the list is reloaded.
                    alertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            taskMvpPresenter.deleteTask(task_id);
                        }
                    });
                    alertDialog.show();


                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Matches the array length, so an empty array gives no rows.
        return jsonArray.length();
    }

}
