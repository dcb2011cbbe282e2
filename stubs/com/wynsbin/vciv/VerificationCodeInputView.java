/*
 * A single number field replaces the real widget's row of boxes, and the code length is fixed at
 * DIGITS instead of read from its layout attributes.
 */
package com.wynsbin.vciv;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for the VerificationCodeInputView widget (served by no registry): one digit field for
 * an SMS code of {@link #DIGITS} digits. Each edit reports onInput, and a full code onComplete.
 */
public class VerificationCodeInputView extends AppCompatEditText {

    public static final int DIGITS = 6;

    public interface OnInputListener {
        void onComplete(String code);

        void onInput();
    }

    private OnInputListener listener;

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(DIGITS)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                if (s.length() == DIGITS) {
                    listener.onComplete(s.toString());
                } else {
                    listener.onInput();
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        this.listener = listener;
    }
}
