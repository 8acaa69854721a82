// Stand-in for the chatkit library (not served by any registry here): a text field with a send button
// that hands the text to the listener and clears itself when the listener accepts it.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {
    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    private final EditText field;
    private InputListener listener;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        field = new EditText(context);
        field.setHint("Message");
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(v -> {
            CharSequence text = field.getText();
            if (listener != null && text.toString().trim().length() > 0 && listener.onSubmit(text)) field.setText("");
        });
        addView(send);
    }

    public EditText getInputEditText() {
        return field;
    }

    public void setInputListener(InputListener listener) {
        this.listener = listener;
    }
}
