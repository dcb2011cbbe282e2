package cn.seltador.ease.ui.pay;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The WeChat payment screen. Only what the callers use so far: the check whether the WeChat app,
 * which the payment hands over to, is installed on the device.
 */
public class WxPayActivity extends AppCompatActivity {

    public static boolean isWxInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
