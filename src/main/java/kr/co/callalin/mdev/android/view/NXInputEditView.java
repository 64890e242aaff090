/*
 * Stacks a single-line EditText over a red error TextView in one vertical LinearLayout, and
 * forwards its setters to the EditText. Text edits go from the EditText's TextWatcher to whatever
 * NPTextChangedListener is set when the edit happens. The watcher reads the field on each change,
 * so the listener can be replaced or cleared at any time.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

/**
 * A text field with an error line under it. The error line shows only while it has text.
 */
public class NXInputEditView extends LinearLayout {

    /**
     * Gets the same arguments as TextWatcher.onTextChanged: within s, count characters starting at
     * start have just replaced before old characters.
     */
    public interface NPTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    private final EditText editText;
    private final TextView errorTextView;
    /**
     * Null until setListener runs; edits made while it is null are not reported to anyone.
     */
    private NPTextChangedListener listener;

    public NXInputEditView(Context context) {
        this(context, null);
    }

    public NXInputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        editText = new EditText(context);
        editText.setSingleLine(true);
        // The edit field is added first, so the error line sits below it in the vertical order.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        errorTextView = new TextView(context);
        errorTextView.setTextColor(Color.RED);
        // Hidden at start, so the error line takes no space until setErrorMessage gets non-empty
        // text.
        errorTextView.setVisibility(GONE);
        addView(errorTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Registered once in the constructor; only onTextChanged is forwarded, and the before and
        // after callbacks do nothing.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setListener(NPTextChangedListener listener) {
        this.listener = listener;
    }

    public void setImeOption(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    /** Takes a text variation such as TYPE_TEXT_VARIATION_PASSWORD; the field stays a text field. */
    public void setInputType(int inputType) {
        // Replaces the whole input type, so a variation from an earlier call is not kept.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
    }

    /** Hides the typed characters, as a password field does. */
    public void setTransformationMethod() {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setFocus() {
        editText.requestFocus();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * UTF-8 encodes a non-ASCII character in more than one byte; for example, one Korean syllable
     * takes three bytes.
     */
    public byte[] getTextToBytes() {
        return getText().getBytes(StandardCharsets.UTF_8);
    }

    public void clearText() {
        // Setting empty text goes through the TextWatcher too, so the listener sees the deletion
        // as a change.
        editText.setText("");
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setErrorMessage(String message) {
        errorTextView.setText(message);
        // Null and empty both give GONE, so the line frees its space instead of leaving a blank
        // gap.
        errorTextView.setVisibility(message == null || message.length() == 0 ? GONE : VISIBLE);
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }
}
