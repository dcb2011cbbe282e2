/*
 * Activity shell whose only job is supplying the add-member layout.
 */
package cn.seltador.ease.ui.vip;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;

public class AddMemberActivity extends BaseActivity {
    @Override
    public int getLayoutId(){
        return R.layout.activity_add_member;
    }
}
