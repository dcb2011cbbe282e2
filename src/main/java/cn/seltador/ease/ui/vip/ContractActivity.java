/*
 * Shows the user's payment contract: ContractViewModel's contract LiveData switches between an
 * empty state and the filled-in details, and its loading LiveData drives the progress view. The
 * views are looked up right after super.onCreate, so the layout from getLayoutId must already be
 * set by then.
 */
package cn.seltador.ease.ui.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;

import androidx.lifecycle.ViewModelProvider;

import app.vip2.ContractViewModel;

public class ContractActivity extends BaseActivity {
    public ContractViewModel contractViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contractViewModel = new ViewModelProvider(this).get(ContractViewModel.class);

        View emptyView = findViewById(R.id.empty);
        View content = findViewById(R.id.contract_content);
        View signButton = findViewById(R.id.sign);
        View progressView = findViewById(R.id.progress);

        TextView nameView = findViewById(R.id.name);
        TextView accountTypeView = findViewById(R.id.wechat);
        TextView lastPayDateView = findViewById(R.id.pay_date);

        contractViewModel.getContract().observe(this, contract -> {
            if (contract == null) {
                // 还未签约，展示请求签约界面
                emptyView.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);

                // INVISIBLE rather than GONE keeps the button's space in the layout.
                signButton.setVisibility(View.INVISIBLE);
                return;
            }

            emptyView.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            signButton.setVisibility(View.VISIBLE);
            nameView.setText(contract.name);
            // Account type is a fixed label, not read from the contract.
            accountTypeView.setText("微信");
            lastPayDateView.setText(contract.getNextPayDate());
        });

        // A null loading value counts as not loading.
        contractViewModel.getLoading().observe(this, loading -> progressView.setVisibility(loading != null && loading ? View.VISIBLE : View.GONE));
    }

    public void onTerminateContract(View view){
        SendLogWorker.sendLog("contractStatus", "action=terminate");
        contractViewModel.sign();
    }

    @Override
    public int getLayoutId(){
        return R.layout.activity_contract;
    }
}
