/*
 * Shows a bottom sheet listing payment channels for one card. A tapped channel starts the
 * purchase, then the sheet closes. show stores the card and its continuity flag in the arguments;
 * onCreate reads them back, and a non-null card supplies both the continuity and month-card flags.
 * The channel array depends on those flags and on RestrictManager's WeChat-user and
 * available-channel checks. onSelected calls buyWithPayType for the card, or buyCurrentCard when
 * none came through, on the VipViewModel shared through the Application, then dismisses.
 */
package cn.seltador.ease.ui.vip;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseBottomSheetDialogFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.VipDetail;

import androidx.fragment.app.FragmentManager;

import app.state.RestrictManager;
import app.vip2.PayChannelAdapter;
import app.vip2.VipViewModel;

public class PaySheetFragment extends BaseBottomSheetDialogFragment implements PayChannelAdapter.OnChannelListener {

    public VipViewModel viewModel;
    public PayChannelAdapter adapter;

    /**
     * Card restored from arguments; null sends purchases to buyCurrentCard.
     */
    public VipDetail.Card card;
    public boolean isContinue;
    /**
     * True for a continuous month card; in the channel choice it matters only for users who are
     * not on WeChat.
     */
    public boolean isContinueMonthCard;

    public PaySheetFragment() {
    }

    public static void show(FragmentManager fragmentManager, VipDetail.Card card) {
        PaySheetFragment fragment = new PaySheetFragment();
        Bundle bundle = new Bundle();
        // Requires a non-null card, since isContinuity is called on it; the card is stored as a
        // Serializable.
        bundle.putBoolean("is_continue", card.isContinuity());
        bundle.putSerializable("card", card);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager,"vip_pay_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set by show; a card in the bundle then overrides this stored
        // flag.
        isContinue = getArguments().getBoolean("is_continue");

        VipDetail.Card item = (VipDetail.Card) getArguments().getSerializable("card");
        card = item;
        if (card != null) {
            isContinue = card.isContinuity();
            isContinueMonthCard = card.isContinueMonthCard();
        }

        // TransparentSheet style is applied before the sheet dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentSheet);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        viewModel = new ViewModelProvider((ViewModelStoreOwner) getActivity().getApplication()).get(VipViewModel.class);

        View root = getLayoutInflater().inflate(R.layout.sheet_pay_center, null);

        RecyclerView recyclerView = root.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        Resources res = getResources();
        int res_id = R.array.pay_methods;
        // The test reads as (month card and not a WeChat user) or no available channel; for
        // example, a renewing non-month card with a channel available gets continue_pay_methods,
        // and non-renewing cards always get pay_methods.
        if (isContinue) {
            if (isContinueMonthCard && !RestrictManager.getInstance().isWxUser() || !RestrictManager.getInstance().canPayWithAvailableChannel()) {
                res_id = R.array.continue_month_pay_methods_ma;
            } else {
                res_id = R.array.continue_pay_methods;
            }
        }
        int[] payMethods = res.getIntArray(res_id);
        adapter = new PayChannelAdapter(payMethods, this);
        recyclerView.setAdapter(adapter);

        TextView confirmButton = root.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(it -> {
            onConfirmClick(it);
        });

        return root;
    }

    @Override
    public void onSelected(int method) {
        // A missing card falls back to the view model's current card; the sheet closes either way.
        if (card != null) {
            viewModel.buyWithPayType(card, method);
        } else {
            viewModel.buyCurrentCard(method);
        }

        dismiss();
    }

    private void onConfirmClick(View view) {
        // Confirm dismisses without buying anything.
        dismiss();
    }

}
