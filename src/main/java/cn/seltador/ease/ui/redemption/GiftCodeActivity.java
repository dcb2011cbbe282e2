/*
 * Lists gift codes from a GiftCodeViewModel held by SessionStoreOwner, so the model and its data
 * outlive this activity. A tap on a code asks the model to copy it. The model's error result then
 * reports back, either as a confirmation toast or as the result's own error toast.
 */
package cn.seltador.ease.ui.redemption;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;

import app.gift.GiftCodeListAdapter;
import app.gift.GiftCodeViewModel;
import app.recycler.ToastUtils;
import app.state.SessionStoreOwner;

/**
 * Lists the member's gift codes; tapping an unused code copies it to the clipboard.
 */
public class GiftCodeActivity extends BaseActivity implements GiftCodeListAdapter.GiftCodeListener {

    public GiftCodeViewModel viewModel;
    public GiftCodeListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gift_code;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(GiftCodeViewModel.class);
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Seeded with the model's current gifts, so codes that are already loaded show at once.
        adapter = new GiftCodeListAdapter(viewModel.getGifts().getValue(), this);
        list.setAdapter(adapter);
        viewModel.getGifts().observe(this, gifts -> adapter.setGifts(gifts));
        // Cleared before observing: because the model outlives the activity, a result left from an
        // earlier visit would otherwise fire a toast as soon as the observer attaches.
        viewModel.error.setValue(null);
        viewModel.error.observe(this, result -> {
            if (result == null) {
                return;
            }
            // Despite the field's name, a success result here is the copy confirmation.
            if (result.isSuccess()) {
                ToastUtils.makeToast(this, R.string.gift_code_copied, Toast.LENGTH_SHORT).show();
            } else {
                result.showErrorToast(this);
            }
        });
    }

    @Override
    public void onCodeClick(View v, String code) {
        viewModel.copyCode(this, code);
    }

    @Override
    public void onPlayerClick(PlayerView player) {
        // The player row has no media of its own here.
    }
}
