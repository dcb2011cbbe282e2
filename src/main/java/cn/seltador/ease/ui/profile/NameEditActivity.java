/*
 * Screen for editing the user's display name. onCreate gets the ProfileEditViewModel and watches
 * its update result: it finishes on success and shows a toast on failure. onPostCreate fills the
 * field from the UserSession profile and shows the keyboard. Pressing Back sends the trimmed name
 * to updateProfile, unless it is empty, with the other two arguments null, and then runs the
 * default back handling.
 */
package cn.seltador.ease.ui.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.recycler.ToastUtils;
import app.profile.ProfileEditViewModel;
import app.state.UserSession;
import app.util.UiUtils;

public class NameEditActivity extends BaseActivity {

    public ProfileEditViewModel viewModel;
    public EditText nameInput;

    @Override
    public void onBackPressed() {
        com.socks.library.KLog.debug("save clicked");

        // Leading and trailing spaces are dropped, so input made only of spaces counts as empty
        // and no update is sent.
        String text = nameInput.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            // update
            viewModel.updateProfile(text, null, null);
        }

        // The default back handling runs whether or not an update was started, and it does not
        // wait for the result observed in onCreate.
        super.onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(ProfileEditViewModel.class);
        nameInput = findViewById(R.id.name);
        viewModel.getUpdateResult().observe(this, new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                // A null result counts as a failure, the same as any result whose isSuccess is
                // false.
                if (result == null || !result.isSuccess()) {
                    ToastUtils.makeToast(NameEditActivity.this, R.string.update_failed, Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit asks for the options menu to be rebuilt.
                invalidateOptionsMenu();
            }
        });

        UserSession connectionState = UserSession.getInstance();
        // The field is filled only when the session holds a profile; otherwise it keeps whatever
        // the layout gives it.
        if (connectionState.hasProfile()) {
            String name = connectionState.getProfile().getValue().name;
            nameInput.setText(name);
        }
        // Opens the soft keyboard for the name field once the text is in place.
        UiUtils.showKeyboard(NameEditActivity.this, nameInput);
    }
}
