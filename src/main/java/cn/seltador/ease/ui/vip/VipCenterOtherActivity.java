/*
 * Shows a secondary member-center page. It watches an app-wide redemption result and, on success,
 * shows a custom dialog naming the redeemed item and its end date. Its click handlers log an event
 * and open the FAQ, service terms, feedback, contract or redemption screens.
 */
package cn.seltador.ease.ui.vip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Activation;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.feedback.FeedBackActivity;
import cn.seltador.ease.ui.manual.ManualActivity;
import cn.seltador.ease.ui.redemption.RedemptionActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.config.ApiConfig;
import app.gift.RedemptionViewModel;
import app.util.AnalyticsHelper;

public class VipCenterOtherActivity extends BaseActivity {

	public RedemptionViewModel viewModel;

	@Override
	public int getLayoutId() {
		return R.layout.activity_vip_center;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Using the application as the store owner gives this page the same view model instance
		// the redemption screen gets, so a result posted there arrives here.
		viewModel = new ViewModelProvider((ViewModelStoreOwner) getApplication()).get(RedemptionViewModel.class);
		// Live data replays its last value to new observers, so clearing it stops an old success
		// from showing the dialog again when the page opens.
		viewModel.getResult().setValue(null);
		viewModel.getResult().observe(this, new Observer<Result<Activation>>() {
			@Override
			public void onChanged(Result<Activation> result) {
				if (result == null) {
					return;
				}
				// Busy is set on the first success handled here, and later results are then
				// dropped so dialogs do not stack.
				if (viewModel.isBusy()) {
					return;
				}
				if (result.isSuccess()) {
					viewModel.setBusy(true);
					Activation activation = result.getData();
					String item = activation != null ? activation.name : null;
					String date = activation != null ? activation.getVipEndDate() : null;
					MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(VipCenterOtherActivity.this, R.style.ThemeOverlay_Ease_MaterialDialog);
					builder.setTitle(R.string.title_vip);
					// The message is the prefix, then the name plus a fixed tag only when the name
					// is non-empty, then the suffix; a null activation gives prefix plus suffix.
					StringBuilder content = new StringBuilder("成功兑换");
					if (!TextUtils.isEmpty(item)) {
						content.append(item).append("Ease专属");
					}
					content.append("会员");
					View view = getLayoutInflater().inflate(R.layout.view_alert_dialog, null);
					TextView textView = view.findViewById(android.R.id.text1);
					TextView tipView = view.findViewById(android.R.id.text2);
					TextView button = view.findViewById(android.R.id.button1);
					textView.setText(content.toString());
					if (!TextUtils.isEmpty(date)) {
						tipView.setText("会员有效期至 " + date);
					}
					builder.setView(view);
					AlertDialog dialog = builder.show();
					// The close button is inside the custom view, so it is wired after show()
					// returns the dialog it must dismiss.
					button.setOnClickListener(v -> {
						dialog.dismiss();
					});
				}
			}
		});
	}

	public void onClickFaq(View v) {
		AnalyticsHelper.onEvent(this, "problem_click");
		String url = ApiConfig.getBaseUrl(1) + "/api/manual/member_page_faq/view";
		ManualActivity.start(this, url, "常见问题");
	}

	public void onClickFeedBack(View v) {
		AnalyticsHelper.onEvent(this, "feedback_click");
		launchNewTask(this, FeedBackActivity.class);
	}

	public void onClickServicePolicy(View v) {
		AnalyticsHelper.onEvent(this, "service_click");
		String url = ApiConfig.getBaseUrl(1) + "/api/manual/member_page_service_list/view";
		ManualActivity.start(this, url, "服务条款");
	}

	public void onClickContract(View v) {
		// Records the click through SendLogWorker rather than the analytics helper the other
		// handlers use.
		SendLogWorker.sendLog("contractStatus", "action=click");
		launchNewTask(this, ContractActivity.class);
	}

	public void onClickRedemption(View view) {
		AnalyticsHelper.onEvent(this, "exchange_in");
		launchNewTask(this, RedemptionActivity.class);
	}
}
