/*
 * Lists the user's family VIP members and opens AddMemberActivity when the adapter reports an add
 * tap. On create it gets the Application-scoped FamilyVipViewModel, starts loadFamilyVip and
 * observes getFamilyVipInfo, passing each non-null value to the adapter.
 */
package cn.seltador.ease.ui.vip;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;

import app.vip2.FamilyVipAdapter;
import app.vip2.FamilyVipViewModel;

public class FamilyMemberActivity extends BaseActivity implements FamilyVipAdapter.OnAddClickListener {

    public FamilyVipViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_famliy_member;
    }

    @Override
    public void onClickAdd(View view) {
        // launchNewTask comes from BaseActivity.
        launchNewTask(this, AddMemberActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keyed on the Application, so the view model outlives this activity and other screens
        // using the same provider share its data.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) getApplication()).get(FamilyVipViewModel.class);
        viewModel.loadFamilyVip();

        RecyclerView recyclerView = findViewById(R.id.recycler);
        FamilyVipAdapter adapter = new FamilyVipAdapter(this);
        recyclerView.setAdapter(adapter);

        viewModel.getFamilyVipInfo().observe(this, it -> {
            // Null values are skipped, so the adapter keeps its last info.
            if (it == null) return;
            adapter.setVipInfo(it);
        });
    }
}
