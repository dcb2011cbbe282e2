package cn.seltador.ease.ui.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Collections;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;

import app.network.ApiClient;
import app.recycler.ToastUtils;

/**
 * Sends the user's feedback text and contact to the server; closes once it is accepted.
 */
public class FeedBackActivity extends BaseActivity {

    public EditText contentInput;
    public EditText contactInput;
    public View submitButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentInput = findViewById(R.id.feedback_content);
        contactInput = findViewById(R.id.feedback_contact);
        submitButton = findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(this::onClickSubmit);
    }

    public void onClickSubmit(View view) {
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.makeToast(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        submitButton.setEnabled(false);
        ApiClient.getInstance(1)
                .submitFeedback(content, contactInput.getText().toString().trim(), Collections.emptyList())
                .subscribe(response -> {
                    submitButton.setEnabled(true);
                    if (response.isSuccess()) {
                        ToastUtils.makeToast(this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        ToastUtils.makeToastWithText(this, response.msg, Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    submitButton.setEnabled(true);
                    ToastUtils.makeToastWithText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }
}
