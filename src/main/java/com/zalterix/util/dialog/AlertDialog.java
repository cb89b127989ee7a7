package com.zalterix.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterix.amino.R;

// The app's dialog: a title, a message, an optional text field and a row of buttons.
public class AlertDialog extends Dialog {
    // the button that carries the action of the dialog
    public static final int FLAG_PRIMARY = 32;

    final TextView titleView;
    final TextView messageView;
    final LinearLayout buttons;
    EditText editText;

    public AlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        buttons = (LinearLayout) findViewById(R.id.buttons);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    // the text field under the message, made once
    public EditText setEditText() {
        if (editText == null) {
            editText = new EditText(getContext());
            editText.setId(R.id.edit_text);
            editText.setSingleLine();
            ((ViewGroup) messageView.getParent()).addView(editText, ((ViewGroup) messageView.getParent()).indexOfChild(buttons));
        }
        return editText;
    }

    public View addButton(int textId, int flags, View.OnClickListener listener) {
        return addButton(getContext().getString(textId), flags, listener);
    }

    // a tap closes the dialog, then runs the listener: the dismiss callback is queued before the work the listener starts
    public View addButton(String text, int flags, final View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setPadding(24, 24, 24, 24);
        if ((flags & FLAG_PRIMARY) != 0) {
            button.setBackgroundResource(com.zalterix.lib.R.drawable.button_round_green);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        buttons.addView(button);
        return button;
    }

    public void clearButtons() {
        buttons.removeAllViews();
    }

    // the row of buttons: side by side when their labels fit, else one above the other, so that each shows whole
    public static class ButtonRow extends LinearLayout {
        public ButtonRow(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setOrientation(HORIZONTAL);
            super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            if (getMeasuredWidth() > MeasureSpec.getSize(widthMeasureSpec)) {
                setOrientation(VERTICAL);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
