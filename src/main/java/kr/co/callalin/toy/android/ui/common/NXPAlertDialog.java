/*
 * The Builder creates the dialog in its constructor, and each setter writes straight into it.
 * create and show therefore return that same instance, so one Builder serves one dialog. Button
 * clicks arrive as DialogInterface callbacks and are turned into View.OnClickListener calls that
 * receive the clicked Button as the view.
 */
package kr.co.callalin.toy.android.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Alert whose buttons take a View.OnClickListener. A button runs its listener, if any, and closes
 * the alert.
 */
public class NXPAlertDialog extends AlertDialog {

    protected NXPAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {

        /**
         * Created once per Builder, so calling show twice shows the same dialog again.
         */
        private final NXPAlertDialog dialog;

        public Builder(Context context) {
            dialog = new NXPAlertDialog(context);
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
            return this;
        }

        public NXPAlertDialog create() {
            return dialog;
        }

        public NXPAlertDialog show() {
            dialog.show();
            return dialog;
        }

        private void setButton(int which, String text, final View.OnClickListener listener) {
            // The callback receives the button constant and looks up the matching Button view, so
            // the listener gets the real Button widget.
            dialog.setButton(which, text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int button) {
                    // With a null listener the button still closes the alert, because AlertDialog
                    // dismisses itself after a button click.
                    if (listener != null) {
                        listener.onClick(dialog.getButton(button));
                    }
                }
            });
        }
    }
}
