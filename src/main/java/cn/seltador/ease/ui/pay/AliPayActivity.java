package cn.seltador.ease.ui.pay;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The Alipay payment screen. Only what the callers use so far: the check whether the Alipay app,
 * which the payment hands over to, is installed on the device.
 */
public class AliPayActivity extends AppCompatActivity {

    public static boolean isAlipayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
