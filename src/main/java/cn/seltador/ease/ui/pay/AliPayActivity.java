package cn.seltador.ease.ui.pay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import app.vip2.VipViewModel;

/**
 * The Alipay payment step: pays the order that VipViewModel prepared (its aliPayInfo) with the
 * Alipay SDK, hands the SDK's result map to VipViewModel.onAliPayResult and closes.
 */
public class AliPayActivity extends AppCompatActivity {
    /** The message "what" that onAliPayResult reads as a payment result. */
    public static final int SDK_PAY_FLAG = 1;

    public VipViewModel viewModel;

    public static boolean isAlipayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider((ViewModelStoreOwner) getApplication()).get(VipViewModel.class);
        String orderInfo = viewModel.getAliPayInfo().getValue().getOrderInfoStr();
        Handler handler = new Handler(Looper.getMainLooper(), message -> {
            viewModel.onAliPayResult(message);
            finish();
            return true;
        });
        // PayTask blocks until the payment ends, so it runs off the main thread.
        new Thread(() -> {
            Map<String, String> result = new PayTask(this).payV2(orderInfo, true);
            handler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
        }).start();
    }
}
