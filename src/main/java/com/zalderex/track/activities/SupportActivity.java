/*
 * Collects a support request from a form and passes it, along with the signed-in account's email
 * from LoginSettings, to SendEmailTask. A submit click validates the four fields and shows a
 * progress dialog while the task runs. The OnEmailSent callback closes that dialog, then either
 * shows a confirmation dialog or a short error toast. Pressing OK on the confirmation finishes the
 * activity.
 */
package com.zalderex.track.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalderex.track.R;
import com.zalderex.track.asyncktask.SendEmailTask;
import com.zalderex.track.callbacks.OnEmailSent;
import com.zalderex.track.sharedPrefs.LoginSettings;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SupportActivity extends AppCompatActivity {

    /**
     * The form fields are bound once in onCreate and read again on every submit click.
     */
    private EditText nameEditText;
    private EditText phoneEditText;
    private EditText emailEditText;
    private EditText problemEditText;
    /**
     * Holds this activity itself, which lets showDialog cast it back to Activity to finish the
     * screen.
     */
    private Context context;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation through ViewPump's interceptors before
        // any layout is set.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support);

        final Button submitSupportBtn = findViewById(R.id.submit_support_btn);
        nameEditText = findViewById(R.id.name_support_edit_text);
        phoneEditText = findViewById(R.id.phone_support_edit_text);
        emailEditText = findViewById(R.id.email_support_edit_text);
        problemEditText = findViewById(R.id.problem_support_edit_text);
        context = SupportActivity.this;


        submitSupportBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View v) {
                String name = nameEditText.getText().toString();
                String phoneNo = phoneEditText.getText().toString();
                String email = emailEditText.getText().toString();
                // The account email comes from stored login settings rather than the form, and is
                // sent alongside the email the user typed. Unlike the four form fields, it is not
                // checked for emptiness.
                String userEmail = new LoginSettings(context).getEMAIL();
                String problem = problemEditText.getText().toString();

                // Fields are checked in the order name, phone, email, problem, and only the first
                // empty one gets an error. If phone and problem are both empty, only phone is
                // flagged, until it is filled and the form is submitted again.
                if (name.isEmpty()) {
                    nameEditText.setError(getResources().getString(R.string.error_field_required));
                } else {
                    if (phoneNo.isEmpty()) {
                        phoneEditText.setError(getResources().getString(R.string.error_field_required));
                    } else {
                        if (email.isEmpty()) {
                            emailEditText.setError(getResources().getString(R.string.error_field_required));
                        } else {
                            if (problem.isEmpty()) {
                                problemEditText.setError(getResources().getString(R.string.error_field_required));
                            } else {
                                // The dialog is shown before the task starts and is cancelled in
                                // each callback branch, so success and failure both remove it.
                                final ProgressDialog progressDialog = new ProgressDialog(context);
                                progressDialog.show();
                                progressDialog.setMessage("Sending Mail");
                                // The five values reach the task positionally as varargs: name,
                                // typed phone, typed email, account email, then problem.
                                new SendEmailTask(new OnEmailSent() {
                                    @Override
                                    public void emailSentSuccessfully() {
                                        progressDialog.cancel();
                                        showDialog();
                                    }

                                    @Override
                                    public void error() {
                                        progressDialog.cancel();
                                        Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                    }
                                }).execute(name, phoneNo, email, userEmail, problem);
                            }
                        }
                    }
                }
            }
        });
    }

    private void showDialog() {


        // Builds the confirmation shown after a successful send. Its only button dismisses the
        // dialog and then finishes this activity, which works because context holds
        // SupportActivity.this.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setTitle(R.string.mail_sent);
        dialogBuilder.setMessage(R.string.mail_sent_msg);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ((Activity) context).finish();
            }
        });

        dialogBuilder.show();
    }
}
