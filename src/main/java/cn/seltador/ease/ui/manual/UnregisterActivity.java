/*
 * Shows the activity_unregister layout through BaseActivity and adds no behaviour of its own in
 * onCreate.
 */
package cn.seltador.ease.ui.manual;

import android.os.Bundle;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;

public class UnregisterActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_unregister;
    }

}
