/*
 * Handles taps on push notifications that arrive through the push SDK's click activity. The base
 * class hands the launching intent to onMessage. Its JSON "body" extra is rebuilt into a push
 * message and passed to the SDK's default click handler, and then this screen finishes.
 */
package cn.seltador.ease.ui.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.seltador.ease.R;
import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.MainActivity;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import com.socks.library.KLog;

import org.json.JSONObject;

public class MfrMessageActivity extends UmengNotifyClickActivity {
    public static final String TAG = MfrMessageActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_mfr_message);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            KLog.d(TAG, "bundle: " + bundle);
        }
        String str = intent.getStringExtra("body");
        KLog.d(TAG, "body: " + str);
        if (!TextUtils.isEmpty(str)) {
            runOnUiThread(() -> openPushMessage(str));
        }
    }

    private void openPushMessage(String str) {
        try {
            JSONObject json_file = new JSONObject(str);
            UMessage uMessage = new UMessage(json_file);
            uMessage.clickOrDismiss = true;
            new UmengNotificationClickHandler().handleMessage(MfrMessageActivity.this, uMessage);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a body that is not valid JSON, launches the main activity as
            // a new task instead. finish() runs in both branches.
            BaseActivity.launchNewTask(this, MainActivity.class);
        }
        finish();
    }
}
