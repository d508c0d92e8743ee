/*
 * Builds a dialog with no window title from a fixed layout and fills its title, message and button
 * views through setters. setTitle is overridden so the text goes into the layout's own title view.
 * The constructor is private, so instances come only from the static factory. Calling a button's
 * setter is what makes that button visible, and every shown button dismisses the dialog before it
 * calls its listener.
 */
package com.velratro.android.security;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * The app's alert dialog: a title, a message and up to three buttons. Each button closes the
 * dialog and then runs its listener, if it has one.
 */
public class K7AlertDialog extends Dialog {
    private final TextView mTitle;
    private final TextView mMessage;
    private final Button mPositive;
    private final Button mNegative;
    private final Button mNeutral;

    private K7AlertDialog(Context context) {
        super(context);
        // This must run before setContentView, because a window feature requested after content is
        // added throws. Without it the window would show its own title bar above the layout's
        // title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.k7_alert_dialog);
        mTitle = findViewById(R.id.k7_alert_dialog_title);
        mMessage = findViewById(R.id.k7_alert_dialog_message);
        mPositive = findViewById(R.id.k7_alert_dialog_positive);
        mNegative = findViewById(R.id.k7_alert_dialog_negative);
        mNeutral = findViewById(R.id.k7_alert_dialog_neutral);
    }

    public static K7AlertDialog createK7AlertDialog(Context context) {
        return new K7AlertDialog(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setButton(mPositive, text, listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        setButton(mNegative, text, listener);
    }

    public void setNeutralButton(CharSequence text, View.OnClickListener listener) {
        setButton(mNeutral, text, listener);
    }

    private void setButton(Button button, CharSequence text, final View.OnClickListener listener) {
        button.setText(text);
        // Buttons whose setter is never called keep the visibility the layout gives them.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closed when the listener runs. A
                // null listener just closes it.
                dismiss();
                if (listener != null)
                    listener.onClick(v);
            }
        });
    }
}
