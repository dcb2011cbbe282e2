package cn.seltador.ease.ui.redemption;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;

import app.gift.RedemptionViewModel;

/**
 * Redeems an exchange code for membership. The view model lives in the application store, so the
 * VIP screens behind this one show the success dialog once it closes.
 */
public class RedemptionActivity extends BaseActivity {

    public RedemptionViewModel viewModel;
    public EditText codeInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_redemption;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider((ViewModelStoreOwner) getApplication()).get(RedemptionViewModel.class);
        codeInput = findViewById(R.id.code_input);
        View progress = findViewById(R.id.progress);
        findViewById(R.id.redeem_button).setOnClickListener(this::onClickRedeem);
        viewModel.getLoading().observe(this, loading ->
                progress.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE));
        // A result left from an earlier redemption is dropped, so only this screen's answer counts.
        viewModel.getResult().setValue(null);
        viewModel.getResult().observe(this, result -> {
            if (result == null) {
                return;
            }
            if (result.isSuccess()) {
                finish();
            } else {
                result.showErrorToast(this);
            }
        });
    }

    public void onClickRedeem(View view) {
        String code = codeInput.getText().toString().trim();
        if (!TextUtils.isEmpty(code)) {
            viewModel.activate(code);
        }
    }
}
