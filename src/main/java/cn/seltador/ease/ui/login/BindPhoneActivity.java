/*
 * Hosts the phone-binding screen and can be started from any context, because
 * FLAG_ACTIVITY_NEW_TASK allows launching from outside an activity.
 */
package cn.seltador.ease.ui.login;

import android.content.Context;
import android.content.Intent;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;

public class BindPhoneActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

}
